/*
 * Saves a Point3d with Util.saveObject and reads it back with loadObject. It then rewrites the
 * stored class names to the old javax.vecmath ones and checks the file still loads.
 */
package soltevan.calculator.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jogamp.vecmath.Point3d;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ObjectFileTest
{
    @Test
    void savedObjectsLoadBackWithOldJava3DNames(@TempDir Path dir) throws Exception
    {
        final File file = dir.resolve("point.gc3").toFile();
        // A file that does not exist yet is expected to load as null.
        assertNull(Util.loadObject(file));

        Util.saveObject(new Point3d(1, 2, 3), file);
        assertEquals(new Point3d(1, 2, 3), Util.loadObject(file));

        // the same object as the old javax.vecmath wrote it: each class name with its length
        final String stream = new String(Files.readAllBytes(file.toPath()),
                StandardCharsets.ISO_8859_1);
        // Each class name follows its two-byte length: 0x1a is 26 for the org.jogamp names and
        // 0x15 is 21 for the javax ones. ISO-8859-1 maps every byte to one char and back, so the
        // other bytes are unchanged.
        final String old = stream
                .replace("\0\u001aorg.jogamp.vecmath.Point3d", "\0\u0015javax.vecmath.Point3d")
                .replace("\0\u001aorg.jogamp.vecmath.Tuple3d", "\0\u0015javax.vecmath.Tuple3d");
        assertFalse(old.contains("org.jogamp"));
        Files.write(file.toPath(), old.getBytes(StandardCharsets.ISO_8859_1));
        assertEquals(new Point3d(1, 2, 3), Util.loadObject(file));
    }
}
