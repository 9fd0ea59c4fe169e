package eu.quamera.baxi.util;

/**
 * Byte and char conversions for the DFS13 frames, which carry one byte per character.
 */
public class Conversions {

	/**
	 * Keeps the low 8 bits of each of the first len chars.
	 */
	public static byte[] charArr2ByteArr(char[] chars, int len) {
		byte[] bytes = new byte[len];
		for (int i = 0; i < len; i++) {
			bytes[i] = (byte) chars[i];
		}
		return bytes;
	}

	/**
	 * Unsigned: bytes 0x80-0xFF become chars 0x80-0xFF, so the national letters survive.
	 */
	public static char[] byteArr2CharArr(byte[] bytes, int len) {
		char[] chars = new char[len];
		for (int i = 0; i < len; i++) {
			chars[i] = (char) (bytes[i] & 0xFF);
		}
		return chars;
	}

	public static void replaceCharInByteArr(char from, char to, byte[] bytes, int len) {
		for (int i = 0; i < len; i++) {
			if (bytes[i] == (byte) from) {
				bytes[i] = (byte) to;
			}
		}
	}

	public static String toHex(int value) {
		return Integer.toHexString(value).toUpperCase();
	}

	public static boolean isRunningLinux() {
		String os = System.getProperty("os.name").toLowerCase();
		return (os.indexOf("nix") >= 0 || os.indexOf("nux") >= 0);
	}

	public static boolean isRunningAndroid() {
		return "android runtime".equalsIgnoreCase(System.getProperty("java.runtime.name"));
	}
}
