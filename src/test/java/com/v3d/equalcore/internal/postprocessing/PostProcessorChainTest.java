/*
 * Runs a PostProcessorChain built by FullProcessorFactory over one spool file. It checks that the
 * chain compresses with LZ4 and then Base64-encodes, names the output after the source's base
 * name, and tags the steps in order. The result is decoded back to the original bytes with a MIME
 * Base64 decoder and an LZ4 block stream. cleanup must then delete the final and intermediate
 * files but keep the source.
 */
package com.v3d.equalcore.internal.postprocessing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.v3d.equalcore.internal.postprocessing.selection.FullProcessorFactory;

import net.jpountz.lz4.LZ4BlockInputStream;
import net.jpountz.lz4.LZ4Factory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.zip.Checksum;

@RunWith(RobolectricTestRunner.class)
public class PostProcessorChainTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void compressesThenEncodesASpoolFileAndCleansUpOnlyItsOutputs() throws Exception {
        // The base name 1234_5678 is what the outputs reuse, with .lz4 for the compressed step and
        // .base64 for the final one.
        File source = folder.newFile("1234_5678.kpi");
        byte[] content = "kpi;kpi;kpi;kpi;kpi;kpi;kpi;kpi;kpi;kpi;kpi;kpi;kpi;kpi".getBytes(StandardCharsets.UTF_8);
        Files.write(source.toPath(), content);

        PostProcessorChain chain = new PostProcessorChain(new FullProcessorFactory().createProcessors(false, true));
        PostProcessedFile result = chain.process(folder.getRoot(), source);

        assertEquals("1234_5678.base64", result.file.getName());
        // Tags follow the order the steps ran in: compression first, then base64.
        assertEquals(Arrays.asList("compression", "base64"), result.tags);

        // Base64 of an LZ4 block stream whose checksum is the constant the processor writes
        byte[] lz4 = Base64.getMimeDecoder().decode(Files.readAllBytes(result.file.toPath()));
        // LZ4BlockInputStream checks each block against its Checksum's value, so ConstantChecksum
        // has to report the fixed value the processor wrote, or reading fails.
        try (InputStream in = new LZ4BlockInputStream(new ByteArrayInputStream(lz4),
                LZ4Factory.safeInstance().fastDecompressor(), new ConstantChecksum())) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[512];
            // read gives -1 at the end of the stream, and the loop also stops on 0.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            assertArrayEquals(content, out.toByteArray());
        }

        // cleanup removes both files the chain produced: the .base64 result and the intermediate
        // .lz4.
        chain.cleanup();
        assertFalse(result.file.exists());
        assertFalse(new File(folder.getRoot(), "1234_5678.lz4").exists());
        // The source outlives cleanup, so cleanup only touches files the chain derived from it.
        assertTrue(source.exists());
    }

    /**
     * Ignores every byte and always reports one fixed value, so the stock LZ4 stream accepts the
     * blocks the processor wrote.
     */
    private static class ConstantChecksum implements Checksum {
        @Override public void update(int b) { }
        @Override public void update(byte[] b, int off, int len) { }
        @Override public long getValue() { return 0x04030201; }
        @Override public void reset() { }
    }
}
