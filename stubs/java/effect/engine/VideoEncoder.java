// Stand-in for the camera's video encoder (no codec here): the recording file holds the frames as
// JPEG pictures one after another.
package effect.engine;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class VideoEncoder {
    private File file;
    private FrameRenderer renderer;

    public void start(File file, FrameRenderer renderer) {
        this.file = file;
        this.renderer = renderer;
        file.getParentFile().mkdirs();
    }

    public void stop() {
        try (FileOutputStream out = new FileOutputStream(file)) {
            renderer.capture().compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException ignored) {
            // an unwritable folder leaves no recording
        }
    }
}
