/*
 * Builds binary resource packs from packs.txt in the directory named by the first argument. It
 * strips # comments and splits each line into words, keeping "frame" lines apart from entry lines.
 * Frames are laid out first, because "sheet" and "table" entries read the shared regions,
 * sheetWidth and sheetHeight. Each entry id is split into a bank and an index, turned into bytes
 * by its kind, and each bank is written as RP<bank>.rp in the directory named by the second
 * argument.
 */
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import javax.imageio.ImageIO;

/**
 * Builds the resource packs /RP<bank>.rp (the format ResourcePack.readHeader reads, with the
 * extended data block) from packs.txt and the files beside it. Run by the build:
 * java src/build/Packer.java src/main/packs target/classes
 */
public class Packer {

    /** Screen offsets of one row and one column step of the board (PuzzleCanvas). */
    static final double[] ROW = { 26, -5 }, COL = { 10, 15 };

    static File dir;
    static final TreeMap<Integer, String[]> frames = new TreeMap<>();
    /**
     * offX and offY are the top-left of the box's bounds in board pixels; subtracting them and
     * adding x, y moves the box into its slot. For "size" frames the x, y and offsets are all
     * zero.
     */
    static final Map<Integer, int[]> regions = new TreeMap<>(); // frame -> x, y, w, h, offX, offY
    static int sheetWidth, sheetHeight;

    public static void main(String[] args) throws IOException {
        dir = new File(args[0]);
        List<String[]> lines = new ArrayList<>();
        for (String line : Files.readAllLines(new File(dir, "packs.txt").toPath())) {
            line = line.replaceAll("#.*", "").trim();
            if (line.isEmpty()) continue;
            String[] w = line.split("\\s+");
            if (w[0].equals("frame")) frames.put(Integer.parseInt(w[1]), w);
            else lines.add(w);
        }
        // Must run before any entry is built, since sheet and spriteTable read regions and the
        // sheet size.
        layOutFrames();
        Map<Integer, TreeMap<Integer, byte[]>> banks = new TreeMap<>();
        for (String[] w : lines) {
            int id = Integer.parseInt(w[0]);
            // The top bits pick the bank and the low ten the index: id 6145 gives bank 6, index 1.
            // A repeated id replaces the earlier entry.
            banks.computeIfAbsent(id >> 10, b -> new TreeMap<>()).put(id & 1023, build(w));
        }
        new File(args[1]).mkdirs();
        for (Map.Entry<Integer, TreeMap<Integer, byte[]>> bank : banks.entrySet()) {
            writePack(new File(args[1], "RP" + bank.getKey() + ".rp"), bank.getValue());
        }
    }

    static byte[] build(String[] w) throws IOException {
        switch (w[1]) {
            case "empty": return new byte[0];
            case "file": return Files.readAllBytes(new File(dir, w[2]).toPath());
            case "image": {
                // "image W H COLOUR" gives a PNG of that size filled with one hex colour.
                BufferedImage img = new BufferedImage(num(w[2]), num(w[3]), BufferedImage.TYPE_INT_RGB);
                Graphics2D g = img.createGraphics();
                g.setColor(color(w[4]));
                g.fillRect(0, 0, img.getWidth(), img.getHeight());
                return png(img);
            }
            case "silence": return silentWav(num(w[2]));
            case "table": return spriteTable(num(w[2]));
            case "sheet": return sheet(w);
            default: throw new IOException("unknown kind: " + String.join(" ", w));
        }
    }

    /** Frames are boxes on the board ("box R0 R1 C0 C1 Z0 Z1 COLOUR", in cells and pixels) or "size W H". */
    static void layOutFrames() {
        // Boxes sit side by side in one row; each takes its bounds width plus one pixel, then a
        // one-pixel gap. A box 35 wide gets region width 36, and the next starts 37 further on.
        int x = 0;
        for (Map.Entry<Integer, String[]> e : frames.entrySet()) {
            String[] w = e.getValue();
            if (w[2].equals("size")) {
                regions.put(e.getKey(), new int[] { 0, 0, num(w[3]), num(w[4]), 0, 0 });
                continue;
            }
            Polygon body = boxOutline(w);
            Rectangle r = body.getBounds();
            regions.put(e.getKey(), new int[] { x, 0, r.width + 1, r.height + 1, r.x, r.y });
            x += r.width + 2;
            sheetHeight = Math.max(sheetHeight, r.height + 1);
        }
        // At least 1, so the sheet image can still be made when there are no boxes.
        sheetWidth = Math.max(x, 1);
    }

    static double[] point(double row, double col, double z) {
        // Row and column steps add up, and height lifts the point up the screen: row 1, col 1, z 0
        // gives (36, 10), and z 8 gives (36, 2).
        return new double[] { ROW[0] * row + COL[0] * col, ROW[1] * row + COL[1] * col - z };
    }

    /** Corners of a box's face at height z, in drawing order. */
    static double[][] face(String[] w, double z) {
        // Words 3 to 6 are R0 R1 C0 C1, after "frame", the frame number and "box".
        double r0 = dbl(w[3]), r1 = dbl(w[4]), c0 = dbl(w[5]), c1 = dbl(w[6]);
        return new double[][] { point(r0, c0, z), point(r1, c0, z), point(r1, c1, z), point(r0, c1, z) };
    }

    /** Convex hull of the bottom and top faces: the outline of the box. */
    static Polygon boxOutline(String[] w) {
        List<double[]> pts = new ArrayList<>();
        for (double[] p : face(w, dbl(w[7]))) pts.add(p);
        for (double[] p : face(w, dbl(w[8]))) pts.add(p);
        // The monotone chain below needs the points ordered by x, then by y.
        pts.sort((a, b) -> a[0] != b[0] ? Double.compare(a[0], b[0]) : Double.compare(a[1], b[1]));
        List<double[]> hull = new ArrayList<>();
        // Pass 0 builds one side of the hull left to right, and pass 1 builds the other over the
        // reversed points. Each pass drops its last point, because the next pass starts there. A
        // cross of zero or less pops the point, so collinear corners are left out.
        for (int pass = 0; pass < 2; pass++) {
            int start = hull.size();
            for (double[] p : pts) {
                while (hull.size() >= start + 2 && cross(hull.get(hull.size() - 2), hull.get(hull.size() - 1), p) <= 0) {
                    hull.remove(hull.size() - 1);
                }
                hull.add(p);
            }
            hull.remove(hull.size() - 1);
            Collections.reverse(pts);
        }
        return polygon(hull.toArray(new double[0][]), 0, 0);
    }

    static double cross(double[] o, double[] a, double[] b) {
        // The z part of the cross product of OA and OB; its sign tells which way the path turns at
        // A.
        return (a[0] - o[0]) * (b[1] - o[1]) - (a[1] - o[1]) * (b[0] - o[0]);
    }

    static Polygon polygon(double[][] pts, int dx, int dy) {
        Polygon p = new Polygon();
        // Each corner is rounded to whole pixels before the offset is added.
        for (double[] q : pts) p.addPoint((int) Math.round(q[0]) + dx, (int) Math.round(q[1]) + dy);
        return p;
    }

    /** "sheet FROM-TO [FRAME=COLOUR ...]": the frames FROM to TO drawn at their regions. */
    static byte[] sheet(String[] w) throws IOException {
        String[] range = w[2].split("-");
        Map<Integer, String> colours = new TreeMap<>();
        for (int i = 3; i < w.length; i++) {
            String[] kv = w[i].split("=");
            // A FRAME=COLOUR word overrides the box's own colour, word 9 of its line.
            colours.put(num(kv[0]), kv[1]);
        }
        BufferedImage img = new BufferedImage(sheetWidth, sheetHeight, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        for (int n = num(range[0]); n <= num(range[1]); n++) {
            String[] f = frames.get(n);
            // Frame numbers with no line, and "size" frames, draw nothing.
            if (f == null || !f[2].equals("box")) continue;
            int[] r = regions.get(n);
            Color c = color(colours.getOrDefault(n, f[9]));
            g.setColor(c);
            Polygon body = boxOutline(f);
            body.translate(r[0] - r[4], r[1] - r[5]);
            g.fillPolygon(body);
            // The top face mixes three fifths of the body colour with two fifths white: red 100
            // gives (300 + 510) / 5 = 162.
            g.setColor(new Color((c.getRed() * 3 + 255 * 2) / 5, (c.getGreen() * 3 + 255 * 2) / 5, (c.getBlue() * 3 + 255 * 2) / 5));
            // The top face, at height Z1, is drawn over the filled outline with the same slot
            // offset.
            g.fillPolygon(polygon(face(f, dbl(f[8])), r[0] - r[4], r[1] - r[5]));
        }
        return png(img);
    }

    /** A short count, the short id of the image, then ten shorts a frame (Sprite.loadFrom). */
    static byte[] spriteTable(int imageId) throws IOException {
        // The table runs from frame 0 to the highest frame number; a number with no frame gets six
        // zeros.
        int count = frames.isEmpty() ? 0 : frames.lastKey() + 1;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(count);
        out.writeShort(imageId);
        for (int n = 0; n < count; n++) {
            int[] r = regions.getOrDefault(n, new int[6]);
            // Offsets first, then slot x, y, w, h, then four zero shorts.
            int[] values = { r[4], r[5], r[0], r[1], r[2], r[3], 0, 0, 0, 0 };
            for (int v : values) out.writeShort(v);
        }
        return bytes.toByteArray();
    }

    static byte[] silentWav(int millis) throws IOException {
        // 8000 one-byte samples a second: 250 ms gives 2000 samples.
        int rate = 8000, samples = rate * millis / 1000;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeBytes("RIFF");
        // WAV fields are little-endian and DataOutputStream writes big-endian, hence reverseBytes.
        // 36 + samples counts the bytes after this field.
        out.writeInt(Integer.reverseBytes(36 + samples));
        out.writeBytes("WAVEfmt ");
        out.writeInt(Integer.reverseBytes(16));
        out.writeShort(Short.reverseBytes((short) 1)); // PCM
        out.writeShort(Short.reverseBytes((short) 1)); // mono
        out.writeInt(Integer.reverseBytes(rate));
        out.writeInt(Integer.reverseBytes(rate)); // bytes a second, 8 bits a sample
        // Block align of one byte, then 8 bits a sample.
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeShort(Short.reverseBytes((short) 8));
        out.writeBytes("data");
        out.writeInt(Integer.reverseBytes(samples));
        for (int i = 0; i < samples; i++) out.write(128); // silence in unsigned 8-bit PCM
        return bytes.toByteArray();
    }

    /** Flags byte (1: four-byte sizes), count, sizes, a flag byte each, data length, data. */
    static void writePack(File file, TreeMap<Integer, byte[]> entries) throws IOException {
        // Indexes missing below the highest are written as empty entries. Every bank map holds at
        // least one entry, since main makes it on its first put.
        int count = entries.lastKey() + 1;
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            // Flags value 1 selects four-byte sizes.
            out.write(1);
            out.writeChar(count);
            for (int i = 0; i < count; i++) {
                byte[] entry = entries.getOrDefault(i, new byte[0]);
                out.writeInt(entry.length);
                data.write(entry);
            }
            // One zero flag byte for each entry.
            out.write(new byte[count]);
            // The entries are gathered in memory first so their total length can be written ahead
            // of them.
            out.writeInt(data.size());
            data.writeTo(out);
        }
    }

    static byte[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bytes);
        return bytes.toByteArray();
    }

    static Color color(String hex) {
        // Six hex digits as RGB, fully opaque: "FF8000" is orange.
        return new Color(Integer.parseInt(hex, 16));
    }

    static int num(String s) {
        return Integer.parseInt(s);
    }

    static double dbl(String s) {
        return Double.parseDouble(s);
    }
}
