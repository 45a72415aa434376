package calvinex.mympeg;

/**
 * A media file handed to FfmpegController: its path, and its duration in seconds once getInfo has
 * read it (0 until then).
 */
public class Clip {
	public String path;
	public double duration;
}
