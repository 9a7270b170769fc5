package processing.video;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

import processing.core.PApplet;
import stubs.FrameReader;

/**
 * Stand-in for Processing's MovieMaker (QuickTime for Java in the real one, served by no
 * registry), written from this project's callers: the sketch's frames go, raw ARGB on a pipe,
 * to ffmpeg, which writes the QuickTime movie. The callers ask for ANIMATION only, so every
 * movie is QuickTime Animation (qtrle), lossless whatever the quality.
 */
public class MovieMaker {

	public static final int ANIMATION = 1919706400; // 'rle '
	public static final int HIGH = 768;

	private final PApplet parent;
	private final byte[] buffer;
	private Process ffmpeg;
	private OutputStream frames;

	public MovieMaker(PApplet parent, int width, int height, String filename, int fps, int type, int quality) {
		this.parent = parent;
		buffer = new byte[width * height * 4];
		ffmpeg = FrameReader.start("ffmpeg", "-v", "error", "-y", "-f", "rawvideo", "-pix_fmt", "argb",
				"-s", width + "x" + height, "-r", "" + fps, "-i", "-", "-c:v", "qtrle", parent.savePath(filename));
		frames = ffmpeg.getOutputStream();
	}

	/** Adds the sketch's current frame. */
	public void addFrame() {
		parent.loadPixels();
		ByteBuffer.wrap(buffer).asIntBuffer().put(parent.pixels, 0, buffer.length / 4);
		try {
			frames.write(buffer);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** Closes the movie; a second call does nothing. */
	public void finish() {
		if (ffmpeg == null) return;
		try {
			frames.close();
			ffmpeg.waitFor();
		} catch (IOException | InterruptedException e) {
			throw new RuntimeException(e);
		}
		ffmpeg = null;
	}
}
