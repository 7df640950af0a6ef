/*
 * Collects the app-wide keys, indexes and small enums used by the find, settings, tab, music and
 * map code. String constants serve as keys, many built by joining TAG_PREFIX with a suffix and
 * others written out in full. Int constants are positions or choice indexes. The enums pair each
 * option with its Android resource ids. Some indexes are derived from SETTINGS_SEPARATOR, so
 * changing that one value moves several others.
 */
package com.evvivan.gofind.constants;

import android.media.MediaPlayer;
import android.os.Environment;

import com.evvivan.gofind.R;

import java.io.File;

public class Constants {

    public static String TAG = Constants.class.getSimpleName();

    /**
     * Prepended to most find and settings keys below, so that FIND_DATE, for example, is
     * "evvivan_find_date".
     */
    public static final String TAG_PREFIX = "evvivan_";

    /**
     * Resolved once, when the class is first loaded, to the shared public Pictures directory on
     * external storage.
     */
    public static final File STORAGE_DIRECTORY = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_PICTURES);

    public static final int MAX_NUM_IMAGES = 5;

    /*
     * Constants for FIND
     */
    public static final String ATTACHMENT_NAME_PREFIX = "evvivan_";
    /**
     * Fixed keys with no TAG_PREFIX; FIND_PARCEL and FIND_SERIALIZABLE differ only by the
     * ".serializable" suffix, so each names its own entry.
     */
    public static final String FIND_PARCEL = "evvivan.find.data";
    public static final String FIND_SERIALIZABLE = "evvivan.find.data.serializable";

    public static final String FIND_DATE = TAG_PREFIX + "find_date";
    public static final String FIND_NOTES = TAG_PREFIX + "find_notes";
    public static final String FIND_DESCRIPTION = TAG_PREFIX + "find_description";
    public static final String FIND_IMAGE = TAG_PREFIX + "find_image";
    public static final String FIND_LATITUDE = TAG_PREFIX + "find_latitude";
    public static final String FIND_LONGITUDE = TAG_PREFIX + "find_longitude";
    public static final String FIND_IMAGE_LIST = TAG_PREFIX + "find_imagelist";
    /**
     * Plain keys without any prefix, unlike the find keys above them.
     */
    public static final String PHOTO_DELETE_ENABLED = "photo_delete_enabled";
    public static final String PHOTO_SRC = "photo_src";
    public static final String PHOTO_DELETE_PATH = "photo_delete_path";
    public static final String FIND_PREVIOUS_SORT_BY_DATE_SELECTION = "evvivan.find.previous.sort.by.date.selection";

    public static final String SESSION_MAP = "evvivan.session.map";

    /**
     * Lies outside the tab positions 0 to 3 below, so it can never equal a real tab.
     */
    public static final int INVALID_TAB_POSITION = -1;
    /*
     * Constants for TABS
     */
    public static final int MUSIC_TAB_POSITION = 0;
    public static final int MAP_TAB_POSITION = 1;
    public static final int HELP_TAB_POSITION = 2;
    public static final int SETTINGS_TAB_POSITION = 3;

    /**
     * Joins TAG_PREFIX with dotted segments, giving
     * "evvivan_settings.application.app_tones.pitch".
     */
    public static final String SETTINGS_APP_TONE_PITCH = TAG_PREFIX + "settings" + ".application.app_tones.pitch";

    /*
     * Constants for SETTINGS
     */
    public static final int SETTINGS_CHOICE_DEVICES = 0;
    /**
     * The settings choice indexes are 0, 2, 3 and 4; none of them uses 1.
     */
    public static final int SETTINGS_CHOICE_BACKLIGHT = 2;
    public static final int SETTINGS_CHOICE_MUSIC = 3;
    public static final int SETTINGS_CHOICE_TONES = 4;

    public static final int SETTINGS_BACKLIGHT_SELECTION_ONE = 0;
    public static final int SETTINGS_BACKLIGHT_SELECTION_TWO = 1;
    public static final int SETTINGS_BACKLIGHT_SELECTION_THREE = 2;

    /**
     * One tone key per detection kind, each carrying the lowercase name of one of the four
     * DetectionType constants, for example
     * "evvivan_settings.application.custom_tones.ferrous.tone".
     */
    public static final String SETTINGS_CUSTOM_TONES_FERROUS_TONE = TAG_PREFIX + "settings" + ".application.custom_tones.ferrous.tone";
    public static final String SETTINGS_CUSTOM_TONES_FOIL_TONE = TAG_PREFIX + "settings" + ".application.custom_tones.foil.tone";
    public static final String SETTINGS_CUSTOM_TONES_RING_TONE = TAG_PREFIX + "settings" + ".application.custom_tones.ring.tone";
    public static final String SETTINGS_CUSTOM_TONES_COIN_TONE = TAG_PREFIX + "settings" + ".application.custom_tones.coin.tone";

    /**
     * Companions to the four keys above, differing only in ending with ".active" instead of
     * ".tone".
     */
    public static final String SETTINGS_CUSTOM_TONES_FERROUS_TONE_ACTIVE = TAG_PREFIX + "settings" + ".application.custom_tones.ferrous.active";
    public static final String SETTINGS_CUSTOM_TONES_FOIL_TONE_ACTIVE = TAG_PREFIX + "settings" + ".application.custom_tones.foil.active";
    public static final String SETTINGS_CUSTOM_TONES_RING_TONE_ACTIVE = TAG_PREFIX + "settings" + ".application.custom_tones.ring.active";
    public static final String SETTINGS_CUSTOM_TONES_COIN_TONE_ACTIVE = TAG_PREFIX + "settings" + ".application.custom_tones.coin.active";

    public static final String SETTINGS_REGION = TAG_PREFIX + "settings" + ".application.region";
    /**
     * Its magnitude is larger than any real latitude (at most 90) or longitude (at most 180), so
     * it cannot be mistaken for a real coordinate.
     */
    public static final double NO_GPS_COORDINATE_VALUE = 999.99;

    /**
     * Uses a literal "evvivan." prefix rather than TAG_PREFIX ("evvivan_"), so the two styles
     * produce different keys.
     */
    public static final String SETTINGS_COIN_ID_POPUP_DURATION = "evvivan." + "settings" + ".coin_id.popup_duration";

    /*
     * Constants for SETTINGS::DEVICES
     */
    public static final int SETTINGS_SEPARATOR = 1;

    /*
     * settings::devices::Backlight
     */
    public static final int SETTINGS_BACKLIGHT_BACKLIGHT_OPTION = 1;
    /**
     * Three custom backlight mode keys that differ only in the trailing digit 1, 2 or 3.
     */
    public static final String SETTINGS_BACKLIGHT_CUSTOM_MODE_ONE = TAG_PREFIX + "settings" + "_backlight_custom_1";
    public static final String SETTINGS_BACKLIGHT_CUSTOM_MODE_TWO = TAG_PREFIX + "settings" + "_backlight_custom_2";
    public static final String SETTINGS_BACKLIGHT_CUSTOM_MODE_THREE = TAG_PREFIX + "settings" + "_backlight_custom_3";
    public static final String SETTINGS_BACKLIGHT_CUSTOM_SELECTION_TREASUREVIEW_OPTION = TAG_PREFIX + "settings" + "_backlight_custom_option_one";
    public static final String SETTINGS_BACKLIGHT_CUSTOM_SELECTION_BACKLIGHT_OPTION = TAG_PREFIX + "settings" + "_backlight_custom_option_two";
    public static final String SETTINGS_BACKLIGHT_CUSTOM_MODE_IDENTIFIER = "ModeIdentifier";
    /**
     * Derived from SETTINGS_SEPARATOR: 1 - 1 gives 0, which places it just before
     * SETTINGS_BACKLIGHT_BACKLIGHT_OPTION at 1.
     */
    public static final int SETTINGS_BACKLIGHT_TREASUREVIEW_OPTION = SETTINGS_SEPARATOR - 1;

    /*
     * Tones
     */
    public static final int SETTINGS_APP_TONE_SELECTION = 0;
    public static final int SETTINGS_DETECTOR_TONE_SELECTION = 1;

    /**
     * High, medium and low map to 0, 1 and 2 for both detector and application tones, so the same
     * index means the same level in both.
     */
    public static final int SETTINGS_DETECTOR_TONE_SELECTION_HIGH_CHOICE = 0;
    public static final int SETTINGS_DETECTOR_TONE_SELECTION_MEDIUM_CHOICE = 1;
    public static final int SETTINGS_DETECTOR_TONE_SELECTION_LOW_CHOICE = 2;
    public static final int SETTINGS_APPLICATION_TONE_SELECTION_HIGH_CHOICE = 0;
    public static final int SETTINGS_APPLICATION_TONE_SELECTION_MEDIUM_CHOICE = 1;
    public static final int SETTINGS_APPLICATION_TONE_SELECTION_LOW_CHOICE = 2;

    public static final String SETTINGS_DETECTOR_TONE_SELECTION_HIGH = TAG_PREFIX + "settings" + "_detector_tone_high";
    public static final String SETTINGS_DETECTOR_TONE_SELECTION_MEDIUM = TAG_PREFIX + "settings" + "_detector_tone_medium";
    public static final String SETTINGS_DETECTOR_TONE_SELECTION_LOW = TAG_PREFIX + "settings" + "_detector_tone_low";
    /**
     * Application tone keys use the "evvivan." prefix, while detector tone keys use TAG_PREFIX
     * plus "settings_".
     */
    public static final String SETTINGS_APPLICATION_TONE_SELECTION_HIGH = "evvivan." + "settings" + ".application.tone.high";
    public static final String SETTINGS_APPLICATION_TONE_SELECTION_MEDIUM = "evvivan." + "settings" + ".application.tone.medium";
    public static final String SETTINGS_APPLICATION_TONE_SELECTION_LOW = "evvivan." + "settings" + ".application.tone.low";
    /**
     * Shares the application tone prefix but is a separate key from the high, medium and low ones.
     */
    public static final String SETTINGS_APPLICATION_CUSTOM_TONE_SELECTION = "evvivan." + "settings" + ".application.custom.tone";

    /*
     * Music: Play Music
     */
    public static final int SETTINGS_MUSIC_PLAY_MUSIC_CHOICE = 0;
    /**
     * Written out in full rather than built from a prefix.
     */
    public static final String SETTINGS_MUSIC_PLAY_MUSIC_SELECTION = "evvivan.settings.music.play.music.selection";

    /*
     * Music : Spotify
     */
    public static final int SETTINGS_MUSIC_SPOTIFY_CHOICE = 1;
    public static final String SETTINGS_MUSIC_SPOTIFY_SELECTION = "evvivan.settings.music.spotify.selection";

    /*
     * Music : OnDetection Pause Selection
     */
    public static final int SETTINGS_MUSIC_ON_DETECTION_CHOICE = SETTINGS_SEPARATOR + 1;
    /**
     * The on-detection choice above is SETTINGS_SEPARATOR + 1, which is 2, one past the Spotify
     * choice at 1.
     */
    public static final String SETTINGS_MUSIC_ON_DETECTION_PAUSE_SELECTION = "evvivan.settings.music.pause.selection";
    public static final String SETTINGS_MUSIC_ON_DETECTION_MUTES_SELECTION = "evvivan.settings.music.mutes.selection";
    public static final String SETTINGS_MUSIC_ON_DETECTION_FADES_SELECTION = "evvivan.settings.music.fades.selection";
    public static final String SETTINGS_MUSIC_ON_DETECTION_DURATION_SELECTION = "evvivan.settings.music.ondectection.selection";
    /**
     * Four on-detection behaviours indexed 0 to 3, in the same order as the four selection keys
     * above.
     */
    public static final int SETTINGS_MUSIC_ON_DETECTION_PAUSES_CHOICE = 0;
    public static final int SETTINGS_MUSIC_ON_DETECTION_MUTES_CHOICE = 1;
    public static final int SETTINGS_MUSIC_ON_DETECTION_FADES_CHOICE = 2;
    public static final int SETTINGS_MUSIC_ON_DETECTION_DURATION_CHOICE = 3;

    /*
     * Model to store information about the available precompiled tones
     */
    public enum CustomTone {
        /**
         * Each tone pairs a raw sound resource with the string resource for its display name.
         */
        BikeHorn(R.raw.bike_horn, R.string.custom_tone_bike_horn),
        CartoonHorn(R.raw.cartoon_horn, R.string.custom_tone_cartoon_horn),
        Chimes(R.raw.chimes, R.string.custom_tone_chimes),
        Ding(R.raw.ding, R.string.custom_tone_ding),
        Laser(R.raw.laser, R.string.custom_tone_laser),
        Siren(R.raw.siren, R.string.custom_tone_siren),
        TruckHorn(R.raw.truck_horn, R.string.custom_tone_truck_horn),
        Woosh(R.raw.woosh, R.string.custom_tone_woosh);

        int soundResource;
        int stringId;
        /**
         * Not set by the constructor, so it stays null until setMp is called; because it is an
         * enum field, each tone holds a single player for the whole process.
         */
        MediaPlayer mp;

        public MediaPlayer getMp() {
            return mp;
        }

        public void setMp(MediaPlayer mp) {
            this.mp = mp;
        }

        CustomTone(int soundResource, int stringId) {
            this.soundResource = soundResource;
            this.stringId = stringId;
        }

        public int getStringId() {
            return stringId;
        }

        public int getSoundResource() {
            return soundResource;
        }

        /**
         * Unlike valueOf, which throws for an unknown name, this returns null when no constant's
         * name matches exactly, including case; a null name also returns null.
         */
        public static CustomTone getByName(String name) {
            for (CustomTone ct : values()) {
                if (ct.name().equals(name)) {
                    return ct;
                }
            }
            return null;
        }

    }

    /**
     * Model to store information about available detection types and possible audio pack resources
     */
    public enum DetectionType {
        /**
         * Each detection kind names the CustomTone it defaults to; for example, FERROUS uses Ding
         * and COIN uses Siren.
         */
        FERROUS(CustomTone.Ding),
        FOIL(CustomTone.Woosh),
        RING(CustomTone.TruckHorn),
        COIN(CustomTone.Siren);

        CustomTone defaultCustomTone;

        DetectionType(CustomTone defaultCustomTone) {
            this.defaultCustomTone = defaultCustomTone;
        }

        public CustomTone getDefaultCustomTone() {
            return defaultCustomTone;
        }
    }

    /**
     * Each map type pairs a label string resource with a drawable resource, both exposed as public
     * final fields.
     */
    public enum MapType {
        Satellite(R.string.map_type_satellite, R.drawable.map_type_satellite),
        Map(R.string.map_type_map, R.drawable.map_type_map);
        final public int stringResId;
        final public int imageResId;

        MapType(int stringResId, int imageResId) {
            this.stringResId = stringResId;
            this.imageResId = imageResId;
        }
    }

    /**
     * Unlike most keys here, these carry neither TAG_PREFIX nor the dotted "evvivan." prefix.
     */
    public static final String PREFS_NAME = "Evvivan-mobile";
    public static final String PREFS_KEY_MAP_TYPE = "map_type";
    /**
     * A dotted name in the same "evvivan." style as the keys written out in full.
     */
    public static final String PANEL_UPDATE_TIMER_NAME = "evvivan.comms.muppet.panelcommandhandler.timer";

}
