// Stand-in for Google Fit (play-services-fitness): the library is not served here and the Fit service is not on this host.
package com.google.android.gms.fitness.data;

public final class Field {
    private final String name;

    Field(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
