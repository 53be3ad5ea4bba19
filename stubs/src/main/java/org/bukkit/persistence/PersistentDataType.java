// Stand-in for the Paper API: no registry here serves it.
package org.bukkit.persistence;

public final class PersistentDataType<P, C> {
    public static final PersistentDataType<Byte, Byte> BYTE = new PersistentDataType<>();

    private PersistentDataType() {
    }
}
