import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import com.lowagie.text.pdf.PdfReader;

/** What the tests share: movies made with ffmpeg, a program's run, the PDF it made. */
class Fixtures {

	static final File DATA = new File("001_part/data").getAbsoluteFile();

	/** 2 s of ffmpeg's test pattern, 320x240, 25 fps. */
	static final String PATTERN = "testsrc=s=320x240:r=25:d=2";

	/** 2 s at 24 fps, 320x240: a red square still for 1 s, then moving 20 px per 1/12 s. */
	static final String STILL_THEN_MOVING = "color=black:s=320x240:r=24:d=2[bg];color=red:s=60x60:r=24:d=2[box];"
			+ "[bg][box]overlay=x='if(lt(t,1),40,40+(t-1)*240)':y=90";

	static File movie(File folder, String name, String lavfi, String... codec) throws Exception {
		File movie = new File(folder, name);
		List<String> command = new ArrayList<String>(Arrays.asList("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", lavfi));
		command.addAll(Arrays.asList(codec));
		command.add(movie.getPath());
		assertTrue(new ProcessBuilder(command).inheritIO().start().waitFor() == 0);
		return movie;
	}

	/** The number of frames in a movie, by ffprobe. */
	static int frames(File movie) throws Exception {
		Process p = new ProcessBuilder("ffprobe", "-v", "error", "-count_frames", "-select_streams", "v:0",
				"-show_entries", "stream=nb_read_frames", "-of", "csv=p=0", movie.getPath()).start();
		return Integer.parseInt(new String(p.getInputStream().readAllBytes()).trim());
	}

	/** Runs a launcher until it exits by itself (at most 2 minutes) and answers its output. */
	static String run(File launcher) throws Exception {
		File log = File.createTempFile("run", ".log");
		log.deleteOnExit();
		Process p = new ProcessBuilder(launcher.getPath()).redirectErrorStream(true).redirectOutput(log).start();
		assertTrue(launcher + " did not exit by itself", p.waitFor(2, TimeUnit.MINUTES));
		return new String(java.nio.file.Files.readAllBytes(log.toPath()));
	}

	static void waitUntil(String what, int seconds, BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!done.getAsBoolean()) {
			assertTrue("waited in vain for " + what, System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}

	/** The PDF once it is whole (the program may still be writing it). */
	static PdfReader pdf(File file) throws InterruptedException {
		PdfReader[] reader = new PdfReader[1];
		waitUntil(file.getName(), 60, () -> {
			try {
				reader[0] = new PdfReader(file.getPath());
				return true;
			} catch (IOException e) {
				return false;
			}
		});
		return reader[0];
	}

	/** Page count, then width x height of page 1, as "25 pages 630x830". */
	static String pages(File file) throws InterruptedException {
		PdfReader reader = pdf(file);
		return reader.getNumberOfPages() + " pages " + (int) reader.getPageSize(1).getWidth() + "x"
				+ (int) reader.getPageSize(1).getHeight();
	}
}
