/*
 * Copies a jar entry by entry, passing only .class files through rewrite, which walks the constant
 * pool and sends each Utf8 string through map, then copies all bytes after the pool as they are.
 * map applies the MAP pairs in slash and dot form and adds strings that still name android.support
 * to one sorted set shared by all classes, which main prints once the output jar is closed.
 */
import java.io.*;
import java.util.*;
import java.util.zip.*;

/**
 * Minimal "jetifier" for old AARs built against the Android Support Library:
 * rewrites every CONSTANT_Utf8 of every .class in a jar (class names, descriptors,
 * signatures, string constants) from android.support names to their AndroidX names.
 * Usage: java Jetify.java in.jar out.jar   (prints any android/support name left over)
 */
public class Jetify {
    // longest first; the classes named here keep their simple names in AndroidX
    static final String[][] MAP = {
        {"android/support/v4/view/MotionEventCompat", "androidx/core/view/MotionEventCompat"},
        {"android/support/v4/view/VelocityTrackerCompat", "androidx/core/view/VelocityTrackerCompat"},
        {"android/support/v4/view/ViewCompat", "androidx/core/view/ViewCompat"},
        {"android/support/v4/widget/ScrollerCompat", "androidx/core/widget/ScrollerCompat"},
        {"android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"},
        {"android/support/annotation/", "androidx/annotation/"},
    };

    /**
     * Pairs apply in order, so a longer prefix listed first wins; e.g.
     * android.support.annotation.Keep becomes androidx.annotation.Keep through the dot form of the
     * last pair.
     */
    static String map(String s, Set<String> left) {
        if (!s.contains("android/support") && !s.contains("android.support")) return s;
        for (String[] m : MAP) {
            s = s.replace(m[0], m[1]);
            s = s.replace(m[0].replace('/', '.'), m[1].replace('/', '.'));
        }
        // E.g. Landroid/support/v4/app/Fragment; matches no pair and is recorded.
        if (s.contains("android/support") || s.contains("android.support")) left.add(s);
        return s;
    }

    static byte[] rewrite(byte[] b, Set<String> left) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
        ByteArrayOutputStream bo = new ByteArrayOutputStream(b.length + 256);
        DataOutputStream out = new DataOutputStream(bo);
        out.writeInt(in.readInt());            // magic
        out.writeShort(in.readUnsignedShort()); // minor
        out.writeShort(in.readUnsignedShort()); // major
        // The count is one more than the entries, since slot 0 is unused, hence the loop from 1.
        int n = in.readUnsignedShort();
        out.writeShort(n);
        for (int i = 1; i < n; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            switch (tag) {
                // writeUTF uses the same modified UTF-8 with a two-byte length as class files, so
                // only the text changes; past 65535 bytes it throws.
                case 1: out.writeUTF(map(in.readUTF(), left)); break;
                case 3: case 4: out.writeInt(in.readInt()); break;
                // Long and Double fill two slots, so one index is skipped.
                case 5: case 6: out.writeLong(in.readLong()); i++; break;
                case 7: case 8: case 16: case 19: case 20: out.writeShort(in.readUnsignedShort()); break;
                case 9: case 10: case 11: case 12: case 17: case 18: out.writeInt(in.readInt()); break;
                case 15: out.writeByte(in.readUnsignedByte()); out.writeShort(in.readUnsignedShort()); break;
                // An unknown tag's length is unknown, so the walk cannot go on.
                default: throw new IOException("bad constant pool tag " + tag);
            }
        }
        // Later parts refer to the pool only by index, so shifted Utf8 lengths leave them valid.
        in.transferTo(out);
        out.flush();
        return bo.toByteArray();
    }

    public static void main(String[] a) throws IOException {
        Set<String> left = new TreeSet<>();
        try (ZipInputStream zi = new ZipInputStream(new FileInputStream(a[0]));
             ZipOutputStream zo = new ZipOutputStream(new FileOutputStream(a[1]))) {
            for (ZipEntry e; (e = zi.getNextEntry()) != null; ) {
                byte[] data = zi.readAllBytes();
                if (!e.isDirectory() && e.getName().endsWith(".class")) data = rewrite(data, left);
                // A new ZipEntry drops the old size and CRC, which would no longer match rewritten
                // data.
                zo.putNextEntry(new ZipEntry(e.getName()));
                zo.write(data);
                zo.closeEntry();
            }
        }
        for (String s : left) System.err.println("Jetify: not mapped: " + s);
    }
}
