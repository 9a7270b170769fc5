package processing.video;

import java.lang.reflect.Method;

import processing.core.PApplet;
import processing.core.PImage;
import stubs.FrameReader;

/**
 * Stand-in for the Processing video library's Movie (not served by any registry), written from
 * this project's callers: the frames come from ffmpeg through stubs.FrameReader. Once play() is
 * called, available() takes the next frame when it is due by the clock, hands it to the
 * sketch's movieEvent(Movie) and answers true; read() puts it in pixels. Every frame is reported
 * once, and at least duration() x frame rate of them (the last one again if ffmpeg gives fewer).
 */
public class Movie extends PImage {

	private final FrameReader reader;
	private final Method movieEvent;
	private float rate;
	private int[] frame;
	private long start;
	private int count;
	private boolean playing;

	public Movie(PApplet parent, String filename) {
		reader = new FrameReader(FrameReader.resolve(parent, filename));
		init(reader.width, reader.height, ARGB);
		this.parent = parent;
		rate = reader.frameRate;
		Method event = null;
		try {
			event = parent.getClass().getMethod("movieEvent", Movie.class);
		} catch (NoSuchMethodException e) {
		}
		movieEvent = event;
	}

	public void play() {
		start = System.nanoTime();
		playing = true;
	}

	public void frameRate(float rate) {
		this.rate = rate;
	}

	public float duration() {
		return reader.duration;
	}

	public boolean available() {
		if (!playing || (System.nanoTime() - start) / 1e9 * rate < count) return false;
		if (frame == null) {
			reader.start(0, width, height, rate);
			frame = new int[width * height];
		}
		if (!reader.next(frame) && count >= Math.ceil(duration() * rate - 0.01)) return false;
		count++;
		if (movieEvent != null) {
			try {
				movieEvent.invoke(parent, this);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return true;
	}

	public void read() {
		System.arraycopy(frame, 0, pixels, 0, frame.length);
		updatePixels();
	}
}
