/*
 * Family relationship kinds, each with an integer code from 0 to 7.
 */
package jp.talnetix.mdp.validation.type

enum class FamilyRelationshipType (val rawValue :Int) {
    Grandparent(0),	//祖父母
    Child(1),		//子
    Parent(2),		//父母
    Grandchild(3),	//孫
    Couple(4),		//夫婦
    Relative(5),	//親戚
    Principal(6),
    NonSelect(7);
    companion object {
        /**
         * Returns null for a code that no entry has, such as 8.
         */
        fun fromInt(rawValue: Int): FamilyRelationshipType? = values().firstOrNull { it.rawValue == rawValue }
    }
}
