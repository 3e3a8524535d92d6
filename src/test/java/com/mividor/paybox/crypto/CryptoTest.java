/*
 * Tests the crypto helpers without any screen: raw RSA encryption of a password against a bare hex
 * modulus, RSA with an encoded public key, the DESede key's hex text round trip, field packing,
 * and AbstractBlockCodec through a small subclass. FramedCodec is that subclass; the tests expect
 * the base to call readLength for each two-digit header, processBlock for slices of at most
 * getBlockSize bytes, and onRecordEnd after each record. FramedCodec records every slice length,
 * so the test can check how each record was cut.
 */
package com.mividor.paybox.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.mividor.paybox.codec.HexUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The password cipher, the DESede key text, the field packing and the block codec. */
@RunWith(RobolectricTestRunner.class)
public class CryptoTest {

    @Test
    public void passwordIsPaddedAndEncryptedWithThePublicModulus() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        // Only the modulus goes to RsaCipher, as lowercase hex without a public exponent.
        String modulus = ((RSAPublicKey) keys.getPublic()).getModulus().toString(16);

        String encrypted = RsaCipher.encrypt(modulus, "135790");

        // A 1024-bit key gives a 128-byte block, which is 256 hex characters.
        assertEquals(256, encrypted.length());
        // Decrypting with NoPadding exposes the whole block exactly as RsaCipher built it.
        Cipher raw = Cipher.getInstance("RSA/NONE/NoPadding", new BouncyCastleProvider());
        raw.init(Cipher.DECRYPT_MODE, keys.getPrivate());
        char[] padding = new char[122];
        Arrays.fill(padding, 'F');
        // The block holds the 6 password characters followed by 122 'F' characters, 128 in all.
        assertEquals("135790" + new String(padding), new String(raw.doFinal(HexUtil.fromHex(encrypted)), "US-ASCII"));
    }

    @Test
    public void textEncryptedWithTheEncodedPublicKeyDecryptsWithItsPrivateKey() {
        RsaUtil rsa = new RsaUtil();
        rsa.generateKeyPair();
        // The public key is passed as Base64 text along with a charset name; decryption takes the
        // private key object itself.
        String encrypted = RsaKeyManager.encryptWithKey("135790", rsa.getPublicKeyBase64(), "UTF-8");
        assertEquals("135790", RsaKeyManager.decryptWithKey(encrypted, rsa.getPrivateKey(), "UTF-8"));
    }

    @Test
    public void desedeKeySurvivesItsHexText() throws Exception {
        // Android serves DESede keys from its Bouncy Castle provider
        Security.insertProviderAt(new BouncyCastleProvider(), 1);
        try {
            DesKeyHelper helper = new DesKeyHelper();
            SecretKey key = helper.generateKey();
            String text = helper.encodeKey(key);
            // The key's text form is expected to be exactly 32 characters.
            assertEquals(32, text.length());
            SecretKey back = helper.decodeKey(text);

            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] sealed = cipher.doFinal("6222021234567890".getBytes("US-ASCII"));
            // Decrypting with the key decoded from text recovers the plaintext only if decoding
            // restored the original key.
            cipher.init(Cipher.DECRYPT_MODE, back);
            assertEquals("6222021234567890", new String(cipher.doFinal(sealed), "US-ASCII"));
        } finally {
            // Removing the provider keeps later tests on the default provider list.
            Security.removeProvider(BouncyCastleProvider.PROVIDER_NAME);
        }
    }

    @Test
    public void fieldIsPackedWithItsNameLengthAndTwoDigitValueLength() {
        FieldPacker packer = FieldPacker.getInstance();
        // Layout is name length, name, two-digit value length, value: 6 + "mobile" + 11 +
        // "13800138000".
        assertEquals("6mobile1113800138000", packer.pack("13800138000", "mobile"));
        // A one-character value still gets a two-digit length, "01".
        assertEquals("3pin018", packer.pack("8", "pin"));
    }

    @Test
    public void recordsAreReadInFullBlocksThenTheRest() throws IOException {
        FramedCodec codec = new FramedCodec();
        // "hello" (5 bytes) is read as slices 4 and 1, "mividor!" (8 bytes) as 4 and 4, and each
        // record ends with '|'.
        assertArrayEquals("hello|mividor!|".getBytes("US-ASCII"), codec.transformString("05hello08mividor!"));
        assertEquals(Arrays.asList(4, 1, 4, 4), codec.blocks);
    }

    @Test
    public void recordShorterThanItsLengthIsAnError() {
        try {
            // Header 09 promises 9 bytes; the first 4-byte slice reads "shor", then the next finds
            // only "t" left.
            new FramedCodec().transformString("09short");
            fail("short record accepted");
        } catch (IOException expected) {
            assertEquals("record shorter than its length", expected.getMessage());
        }
    }

    /** Records of a two-digit length and that many bytes, copied out block by block. */
    private static final class FramedCodec extends AbstractBlockCodec {
        /**
         * Length of every slice processBlock receives, in order.
         */
        final List<Integer> blocks = new ArrayList<Integer>();

        @Override
        protected int getBlockSize() {
            return 4;
        }

        @Override
        protected int getHeaderLength() {
            return 2;
        }

        @Override
        protected int readLength(PushbackInputStream in, OutputStream out) throws IOException {
            byte[] header = new byte[getHeaderLength()];
            // A header shorter than two bytes, including none at all, throws StreamEndException
            // instead of being parsed.
            if (readBlock(in, header, 0, header.length) != header.length) {
                throw new StreamEndException();
            }
            // Header "05" parses to 5.
            return Integer.parseInt(new String(header, "US-ASCII"));
        }

        @Override
        protected void processBlock(PushbackInputStream in, OutputStream out, int len) throws IOException {
            byte[] block = new byte[len];
            // Fewer bytes than asked means the input ended inside a record.
            if (readBlock(in, block, 0, len) != len) {
                throw new CryptoException("record shorter than its length");
            }
            blocks.add(len);
            out.write(block);
        }

        @Override
        protected void onRecordEnd(PushbackInputStream in, OutputStream out) throws IOException {
            // The '|' after each record shows where one record ends in the output.
            out.write('|');
        }
    }
}
