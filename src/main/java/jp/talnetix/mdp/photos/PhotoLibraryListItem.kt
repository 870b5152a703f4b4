package jp.talnetix.mdp.photos

/** 端末内の画像リストアイテム */
data class PhotoLibraryListItem(
    val title: String,
    val count: String,
    var mediaUri: String
)
