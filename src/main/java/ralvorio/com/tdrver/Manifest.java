package ralvorio.com.tdrver;

/**
 * Permission name constants for this package.
 */
public final class Manifest {
	public static final class permission {

		/**
		 *Permission to receive remote notifications from the Google Cloud Messaging service
		*/
		public static final String C2D_MESSAGE = "com.ralvorio.treasdriver.permission.C2D_MESSAGE";

		/**
		 *Permission to send and receive the app's own broadcasts (signature: this app alone)
		*/
		public static final String BROADCAST = "ralvorio.com.tdrver.permission.BROADCAST";
	}
}
