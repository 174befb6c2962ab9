// Stand-in for com.google.android.gms.plus.model.people.Person (a Google+ profile).
package com.google.android.gms.plus.model.people;

public interface Person {
    String getId();

    Image getImage();

    Name getName();

    interface Image {
        String getUrl();
    }

    interface Name {
        String getGivenName();

        String getFamilyName();
    }
}
