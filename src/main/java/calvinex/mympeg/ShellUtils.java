package calvinex.mympeg;

/**
 * Holds the callback through which FfmpegController reports a running ffmpeg.
 */
public class ShellUtils {
	
	public interface ShellCallback {
		// One line of the process output (stdout and stderr together)
		void shellOut(String line);
		
		// Called once, after the process has ended, with its exit code
		void processComplete(int exitValue);
	}
}
