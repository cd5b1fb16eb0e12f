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
	}
}
