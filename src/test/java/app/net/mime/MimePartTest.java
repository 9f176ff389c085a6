/*
 * Exercises the MIME parser and the three input streams it uses, under Robolectric so that the
 * Android framework classes the parts rely on are available. MimePart.parsePart takes a header map
 * and a stream. It returns a part whose subclass follows the Content-Type: multipart, embedded
 * HTTP response, JSON or image. For LineReader, LimitedInputStream and BoundaryInputStream, the
 * tests check that each stops at its own end and leaves the rest of the shared stream unread.
 * Malformed content must raise IllegalArgumentException; a JSON array must raise IOException.
 */
package app.net.mime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.passport.transport.BoundaryInputStream;
import app.passport.transport.LimitedInputStream;
import app.passport.transport.LineReader;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MimePartTest {

    /**
     * Joins the pieces into one byte array so binary PNG bytes can sit between text pieces. The
     * result is wrapped in a BufferedInputStream, which supports mark and reset.
     */
    private static InputStream stream(byte[]... pieces) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] piece : pieces) {
            out.write(piece);
        }
        return new BufferedInputStream(new ByteArrayInputStream(out.toByteArray()));
    }

    /**
     * The bytes are UTF-8, which for the ASCII text used here is the same as ASCII.
     */
    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Builds a one-header map in the form parsePart takes, where each header name maps to a list
     * of values.
     */
    private static Map<String, List<String>> contentType(String type) {
        return Collections.singletonMap("Content-Type", Collections.singletonList(type));
    }

    @Test
    public void multipartReplyIsParsedIntoHttpJsonAndImageParts() throws Exception {
        // A 7 by 5 PNG, so that the decoded bitmap's width and height can be checked.
        BufferedImage image = new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        String json = "{\"sessionId\":\"s-1\"}";

        // The body has a preamble before the first delimiter. Part one is application/http
        // wrapping a 201 response whose JSON body has Content-Length 19, the length of the JSON
        // string. Part two is the PNG with Content-Length set to its byte count. Part three is
        // JSON with no length and ends at the closing "--b1--".
        InputStream in = stream(
                ascii("preamble\r\n--b1\r\nContent-Type: application/http\r\n\r\n"
                        + "HTTP/1.1 201 Created\r\nContent-Type: application/json\r\nContent-Length: "
                        + json.length() + "\r\n\r\n" + json + "\r\n"
                        + "--b1\r\nContent-Type: image/png\r\nContent-Length: " + png.size() + "\r\n\r\n"),
                png.toByteArray(),
                ascii("\r\n--b1\r\nContent-Type: application/json\r\n\r\n{\"a\":1}\r\n--b1--\r\n"));

        MimePart result = MimePart.parsePart(contentType("multipart/mixed; boundary=b1"), in);

        List<MimePart> parts = ((MultipartPart) result).parts;
        // The preamble yields no part, so exactly the three delimited parts are expected.
        assertEquals(3, parts.size());
        HttpResponsePart http = (HttpResponsePart) parts.get(0);
        assertEquals(201, http.statusCode);
        assertEquals("Created", http.statusMessage);
        assertEquals("s-1", ((JsonPart) http.body).json.getString("sessionId"));
        BitmapPart bitmap = (BitmapPart) parts.get(1);
        assertEquals(7, bitmap.bitmap.getWidth());
        assertEquals(5, bitmap.bitmap.getHeight());
        assertEquals(1, ((JsonPart) parts.get(2)).json.getInt("a"));
    }

    @Test
    public void quotedBoundaryAndHeaderValuesWithColonsAreRead() throws Exception {
        // The boundary value is quoted, and the Content-Location value contains a colon after
        // "https". The assert checks that the value is kept whole, from after the header name's
        // colon.
        MultipartPart result = (MultipartPart) MimePart.parsePart(contentType("multipart/mixed; boundary=\"b1\""),
                stream(ascii("--b1\r\nContent-Type: application/json\r\nContent-Location: https://h/x\r\n\r\n{}\r\n--b1--\r\n")));
        // Header values are stored as lists, so the single value is compared as a one-element
        // list.
        assertEquals(Collections.singletonList("https://h/x"), result.parts.get(0).headers.get("Content-Location"));
    }

    @Test
    public void streamsStopAtTheirLengthOrBoundaryAndLeaveTheRest() throws Exception {
        // LineReader reads no further than the line it returns
        InputStream in = stream(ascii("first\r\nsecond\nrest"));
        assertEquals("first", new LineReader(in).readLine());
        assertEquals("second", new LineReader(in).readLine());
        assertEquals('r', in.read());

        // LimitedInputStream gives exactly its length
        in = stream(ascii("abcdef"));
        // readAll reads in 3-byte chunks, so the 4 bytes arrive as 3 then 1. The limit must
        // therefore hold across reads, leaving 'e' next in the stream.
        assertEquals("abcd", new String(readAll(new LimitedInputStream(in, 4)), StandardCharsets.UTF_8));
        assertEquals('e', in.read());

        // BoundaryInputStream keeps a CRLF and "--" that don't make the delimiter, and stops before it
        in = stream(ascii("x\r\n--b2x\r\n--b\r\ny\r\n--b2\r\nafter"));
        assertEquals("x\r\n--b2x\r\n--b\r\ny", new String(readAll(new BoundaryInputStream(in, "b2")), StandardCharsets.UTF_8));
        assertEquals("", new LineReader(in).readLine());
        assertEquals("--b2", new LineReader(in).readLine());
    }

    @Test
    public void malformedContentIsRefused() throws Exception {
        // Each case must throw IllegalArgumentException. The last case is a type the parser does
        // not handle.
        String[][] cases = {
                // no closing delimiter
                {"multipart/mixed; boundary=b", "--b\r\nContent-Type: application/json\r\n\r\n{}\r\n"},
                // no boundary parameter
                {"multipart/mixed", "--b--\r\n"},
                // embedded response that isn't HTTP/1.1
                {"application/http", "HTTP/2 200 OK\r\n\r\n"},
                // headers cut off before the blank line
                {"application/http", "HTTP/1.1 200 OK\r\nContent-Type: application/json\r\n"},
                {"text/plain", "hello"},
        };
        for (String[] c : cases) {
            try {
                MimePart.parsePart(contentType(c[0]), stream(ascii(c[1])));
                // fail throws AssertionError, which the catch below does not swallow, so a case
                // that is accepted fails the test.
                fail("accepted " + c[0] + ": " + c[1]);
            } catch (IllegalArgumentException expected) {
            }
        }
        try {
            // A JSON body that is a top-level array is refused with IOException rather than
            // IllegalArgumentException.
            MimePart.parsePart(contentType("application/json"), stream(ascii("[1]")));
            fail("accepted a JSON array");
        } catch (IOException expected) {
        }
        // a WSQ image goes to BitmapPart like the other image types; undecodable data leaves no bitmap
        assertNull(((BitmapPart) MimePart.parsePart(contentType("image/x-wsq"), stream(ascii("x")))).bitmap);
        // a status without a body leaves body null
        HttpResponsePart empty = (HttpResponsePart) MimePart.parsePart(contentType("application/http"),
                stream(ascii("HTTP/1.1 204 No Content\r\n\r\n")));
        assertNull(empty.body);
        assertTrue(empty.statusCode == 204 && "No Content".equals(empty.statusMessage));
    }

    /**
     * The 3-byte buffer forces many short reads, so a stream's end handling is exercised across
     * chunk edges. The loop runs until read returns -1.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[3];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
