package calvinex.mympeg;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import calvinex.calvinex.R;

/**
 * Runs the ffmpeg binary bundled as R.raw.ffmpeg. The constructor copies it into the given folder
 * and makes it executable; each call runs it as a separate process and returns when it ends.
 */
public class FfmpegController {
	private File mFileTemp;
	private String mFfmpegBin;
	
	public FfmpegController(Context context, File fileTemp) throws FileNotFoundException, IOException {
		// A relative folder (the app passes new File("tmp")) is taken inside the app's files
		// folder, since the process working directory is not writable on Android.
		if (fileTemp.isAbsolute()) {
			mFileTemp = fileTemp;
		} else {
			mFileTemp = new File(context.getFilesDir(), fileTemp.getPath());
		}
		if (!mFileTemp.exists()) {
			mFileTemp.mkdirs();
		}
		mFfmpegBin = installBinary(context, R.raw.ffmpeg, "ffmpeg");
	}
	
	// 从raw资源复制可执行文件
	private String installBinary(Context context, int resId, String fileName) throws IOException {
		File fileBin = new File(mFileTemp, fileName);
		// Written under another name and then renamed, so an ffmpeg still running from the old
		// file is not disturbed.
		File fileNew = new File(mFileTemp, fileName + ".new");
		InputStream in = context.getResources().openRawResource(resId);
		OutputStream out = null;
		try {
			out = new FileOutputStream(fileNew);
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
		} finally {
			in.close();
			if (out != null) {
				out.close();
			}
		}
		fileNew.setExecutable(true);
		if (!fileNew.renameTo(fileBin)) {
			fileNew.delete();
			throw new IOException("cannot install " + fileBin.getAbsolutePath());
		}
		return fileBin.getAbsolutePath();
	}
	
	// 读取视频信息: sets clip.duration (seconds) from the "Duration: HH:MM:SS.xx" line
	public void getInfo(final Clip clip) throws IOException, InterruptedException {
		List<String> cmd = new ArrayList<String>();
		cmd.add(mFfmpegBin);
		cmd.add("-i");
		cmd.add(clip.path);
		
		// ffmpeg exits with an error here, as no output is given; only its report is wanted.
		execProcess(cmd, new ShellUtils.ShellCallback() {
			@Override
			public void shellOut(String line) {
				int idx = line.indexOf("Duration:");
				if (idx < 0) {
					return;
				}
				String strDuration = line.substring(idx + "Duration:".length());
				int end = strDuration.indexOf(',');
				if (end > -1) {
					strDuration = strDuration.substring(0, end);
				}
				// "N/A" and other unreadable values leave the duration unchanged.
				try {
					String[] parts = strDuration.trim().split(":");
					if (parts.length == 3) {
						clip.duration = Integer.parseInt(parts[0]) * 3600
								+ Integer.parseInt(parts[1]) * 60
								+ Double.parseDouble(parts[2]);
					}
				} catch (NumberFormatException e) {
				}
			}
			
			@Override
			public void processComplete(int exitValue) {
			}
		});
	}
	
	// 剪辑视频: copies the part from beginTime to endTime (milliseconds) of inPath to outPath
	public void trimVideo(String inPath, String outPath, int beginTime, int endTime, ShellUtils.ShellCallback sc) throws IOException, InterruptedException {
		int length = endTime - beginTime;
		if (length < 0) {
			length = 0;
		}
		
		List<String> cmd = new ArrayList<String>();
		cmd.add(mFfmpegBin);
		cmd.add("-y");
		cmd.add("-ss");
		cmd.add(formatSeconds(beginTime));
		cmd.add("-i");
		cmd.add(inPath);
		cmd.add("-t");
		cmd.add(formatSeconds(length));
		// Streams are copied, not re-encoded; the cut starts at the key frame before beginTime.
		cmd.add("-c");
		cmd.add("copy");
		cmd.add(outPath);
		
		execProcess(cmd, sc);
	}
	
	// 毫秒转为秒, e.g. 12500 -> "12.500"
	private String formatSeconds(int msec) {
		return String.format(Locale.US, "%.3f", msec / 1000.0);
	}
	
	// 执行命令: each output line goes to shellOut, then the exit code to processComplete
	private int execProcess(List<String> cmd, ShellUtils.ShellCallback sc) throws IOException, InterruptedException {
		ProcessBuilder pb = new ProcessBuilder(cmd);
		pb.directory(mFileTemp);
		pb.redirectErrorStream(true);
		Process process = pb.start();
		// ffmpeg reads key presses from stdin; closing it keeps it from waiting there.
		process.getOutputStream().close();
		
		BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
		try {
			// readLine also splits at '\r', which ffmpeg uses between its "frame=" lines.
			String line;
			while ((line = reader.readLine()) != null) {
				if (sc != null) {
					sc.shellOut(line);
				}
			}
		} finally {
			reader.close();
		}
		
		int exitValue = process.waitFor();
		if (sc != null) {
			sc.processComplete(exitValue);
		}
		return exitValue;
	}
}
