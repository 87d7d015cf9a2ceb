/*
 * Holds the Android package names of five social apps as public static fields that are not final,
 * so any code can read or reassign them.
 */
package app.brand;

public class SocialPackages {

	public static String twitterPackage = "com.twitter.android";
	public static String instagramPackage = "com.instagram.android";
	public static String facebookPackage = "com.facebook.katana";
	public static String messengerPackage = "com.facebook.orca";
	public static String whatsappPackage = "com.whatsapp";
}
