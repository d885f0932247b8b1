/*
 * Holds mutable static package and application names plus two boolean flags.
 */
package com.braberel.supersonichd;

class Globals
{
	public static String sPackageName = "com.braberel.supersonichd";
	public static String sApplicationName = "SupersonicHD";
	public static boolean bUseGLES2 = false;
	public static boolean bForceDefaultOrientation = true;
}
