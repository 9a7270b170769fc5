package stubs;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import processing.core.PApplet;

/**
 * Helper of the stand-ins (no library's class): a movie's size, frame rate and duration from
 * Debian's ffprobe, and its frames, raw ARGB on a pipe, from ffmpeg. Movie and OpenCV read
 * through it.
 */
public class FrameReader {

	public final int width, height;
	public final float frameRate, duration;
	private final String path;
	private Process ffmpeg;
	private DataInputStream frames;
	private byte[] buffer;

	public FrameReader(String path) {
		this.path = path;
		Map<String, String> info = new HashMap<String, String>();
		for (String line : PApplet.split(run("ffprobe", "-v", "error", "-select_streams", "v:0",
				"-show_entries", "stream=width,height,avg_frame_rate:format=duration",
				"-of", "default=noprint_wrappers=1", path), '\n')) {
			String[] pair = PApplet.split(line.trim(), '=');
			if (pair.length == 2) info.put(pair[0], pair[1]);
		}
		if (!info.containsKey("width")) throw new RuntimeException("No movie in " + path);
		width = PApplet.parseInt(info.get("width"));
		height = PApplet.parseInt(info.get("height"));
		String[] rate = PApplet.split(info.get("avg_frame_rate"), '/');
		frameRate = PApplet.parseFloat(rate[0]) / PApplet.parseFloat(rate[1]);
		duration = PApplet.parseFloat(info.get("duration"));
	}

	/** The file a sketch means: sketchPath(name) when it is there (or absolute), else dataPath(name). */
	public static String resolve(PApplet parent, String name) {
		String path = parent.sketchPath(name);
		return new File(path).exists() ? path : parent.dataPath(name);
	}

	/** (Re)starts the frames from the given second, at w x h, at the given rate (0: the file's own). */
	public void start(float seconds, int w, int h, float rate) {
		if (ffmpeg != null) ffmpeg.destroy();
		ffmpeg = start("ffmpeg", "-v", "fatal", "-ss", "" + seconds, "-i", path,
				"-vf", (rate > 0 ? "fps=" + rate + "," : "") + "scale=" + w + ":" + h,
				"-f", "rawvideo", "-pix_fmt", "argb", "-");
		frames = new DataInputStream(new BufferedInputStream(ffmpeg.getInputStream(), 1 << 20));
		buffer = new byte[w * h * 4];
	}

	/** Reads the next frame into pixels; false, pixels untouched, once the movie has ended. */
	public boolean next(int[] pixels) {
		try {
			frames.readFully(buffer);
		} catch (EOFException e) {
			return false;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		ByteBuffer.wrap(buffer).asIntBuffer().get(pixels, 0, buffer.length / 4);
		return true;
	}

	/** Starts a command, its errors on this program's. */
	public static Process start(String... command) {
		try {
			return new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
		} catch (IOException e) {
			throw new RuntimeException("Could not run " + command[0], e);
		}
	}

	private static String run(String... command) {
		try {
			return new String(start(command).getInputStream().readAllBytes());
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
