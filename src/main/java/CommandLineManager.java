/**
 * Empty entry point whose main ignores its arguments and returns.
 */
public class CommandLineManager {

	public static void main(String[] Args) {
	}

}
