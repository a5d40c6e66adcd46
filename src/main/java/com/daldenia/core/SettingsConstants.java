/*
 * Key strings used to store the sound, camera view and flash mode settings.
 */
package com.daldenia.core;

public class SettingsConstants {
    
    public static final String SOUND = "sound";
    public static final String CAMERA_VIEW = "camera_view";
    public static final String FLASH_MODE = "flash_mode";
}
