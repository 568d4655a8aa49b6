package vivo;

import android.database.ContentObserver;

/** Reads the OAID again when vivo's provider changes it; kind 0 watches the OAID row. */
public final class OaidObserver extends ContentObserver {
    private final VivoIdentifier identifier;
    private final int kind;

    public OaidObserver(VivoIdentifier identifier, int kind) {
        super(null);
        this.identifier = identifier;
        this.kind = kind;
    }

    @Override
    public void onChange(boolean selfChange) {
        identifier.query(kind, null);
    }
}
