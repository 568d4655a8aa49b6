// Stand-in for the beauty and sticker effect engine (a native SDK, not available here): it keeps the
// effect nodes, their values, the sticker and the zoom it is told, and renders nothing.
package effect.engine;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class EffectManager {
    private final Set<String> nodes = new LinkedHashSet<>();
    private final Map<String, Float> values = new HashMap<>();
    private volatile String stickerPath;
    private volatile float zoom = 1f;

    public synchronized void addNodes(String[] names) {
        nodes.addAll(Arrays.asList(names));
    }

    public synchronized void removeNodes(String[] names) {
        nodes.removeAll(Arrays.asList(names));
    }

    public synchronized void updateNode(String node, String key, float value) {
        values.put(node + "." + key, value);
    }

    public synchronized Set<String> getNodes() {
        return new LinkedHashSet<>(nodes);
    }

    public synchronized Float getValue(String node, String key) {
        return values.get(node + "." + key);
    }

    public void setStickerPath(String path) {
        stickerPath = path;
    }

    public String getStickerPath() {
        return stickerPath;
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    public float getZoom() {
        return zoom;
    }
}
