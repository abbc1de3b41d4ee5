/*
 * Static fields the activities share: video path, mode flag, saved volume.
 */
package cm.rakta.popup.vidplayer;

public class Util {

	public static String videoName;
	public static int duration;
	public static boolean fullcheck = false;
	public static int system_volume;

}
