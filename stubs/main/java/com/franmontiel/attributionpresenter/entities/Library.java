// Replacement for AttributionPresenter's Library (the library is not served by a registry): the
// libraries this app uses, each with its attribution, with the members the app calls.
package com.franmontiel.attributionpresenter.entities;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class Library implements Serializable {

    public static final Library ANDROIDX = new Library("AndroidX",
            "Copyright The Android Open Source Project", License.APACHE_2, "https://developer.android.com/jetpack/androidx");
    public static final Library DAGGER = new Library("Dagger",
            "Copyright 2012 The Dagger Authors", License.APACHE_2, "https://github.com/google/dagger");
    public static final Library GLIDE = new Library("Glide",
            "Copyright 2014 Google, Inc. All rights reserved.", License.BSD_2, "https://github.com/bumptech/glide");
    public static final Library RX_JAVA = new Library("RxJava",
            "Copyright (c) 2016-present, RxJava Contributors.", License.APACHE_2, "https://github.com/ReactiveX/RxJava");
    public static final Library RETROFIT = new Library("Retrofit",
            "Copyright 2013 Square, Inc.", License.APACHE_2, "https://github.com/square/retrofit");
    public static final Library OKHTTP = new Library("OkHttp",
            "Copyright 2019 Square, Inc.", License.APACHE_2, "https://github.com/square/okhttp");
    public static final Library JACKSON = new Library("Jackson",
            "Copyright FasterXML", License.APACHE_2, "https://github.com/FasterXML/jackson");
    public static final Library TIMBER = new Library("Timber",
            "Copyright 2013 Jake Wharton", License.APACHE_2, "https://github.com/JakeWharton/timber");
    public static final Library FLEXIBLE_ADAPTER = new Library("FlexibleAdapter",
            "Copyright 2015-2018 Davide Steduto", License.APACHE_2, "https://github.com/davideas/FlexibleAdapter");
    public static final Library SENTRY = new Library("Sentry",
            "Copyright (c) 2019 Sentry", License.MIT, "https://github.com/getsentry/sentry-java");

    private static final List<Library> ALL = Collections.unmodifiableList(Arrays.asList(
            ANDROIDX, DAGGER, GLIDE, RX_JAVA, RETROFIT, OKHTTP, JACKSON, TIMBER, FLEXIBLE_ADAPTER, SENTRY));

    public final Attribution attribution;
    private final String name;

    private Library(String name, String copyrightNotice, License license, String website) {
        this.name = name;
        this.attribution = new Attribution(Collections.singletonList(copyrightNotice),
                Collections.singletonList(license), website);
    }

    public String name() {
        return name;
    }

    /** Every library the app uses. */
    public static List<Library> values() {
        return ALL;
    }

    public static final class Attribution implements Serializable {
        public final List<String> copyrightNotices;
        public final List<License> licensesInfo;
        public final String website;

        Attribution(List<String> copyrightNotices, List<License> licensesInfo, String website) {
            this.copyrightNotices = copyrightNotices;
            this.licensesInfo = licensesInfo;
            this.website = website;
        }
    }

    public static final class License implements Serializable {
        static final License APACHE_2 = new License("Apache License 2.0");
        static final License BSD_2 = new License("BSD 2-Clause License");
        static final License MIT = new License("MIT License");

        public final String name;

        License(String name) {
            this.name = name;
        }
    }
}
