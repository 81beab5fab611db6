package com.ralrelio.meditationmusic;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The languages the app ships strings for. The first one is the default.
 */
public class Languages extends ArrayList<Locale> {

    public Languages() {
        add(new Locale("en", "US"));
        add(new Locale("pl", "PL"));
    }
}
