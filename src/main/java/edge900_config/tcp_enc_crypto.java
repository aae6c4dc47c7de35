/*
 * Builds an AES key from a passphrase and holds one cipher for encryption and one for decryption.
 * set_key must run before encrypt or decrypt, because both use the ciphers it creates.
 */
package edge900_config;

import com.seltemex.estCRC.estCRC;

import java.io.UnsupportedEncodingException;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.DataLengthException;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.params.KeyParameter;

public class tcp_enc_crypto {

    private BufferedBlockCipher      cipher_encrypt = null;
    private BufferedBlockCipher      cipher_decrypt = null;

    /**
     * Copies the passphrase's UTF-8 bytes into a zero-filled 64-byte array, cutting anything
     * longer. Takes the CRC32 of that array as the seed for edge900_rand. Draws 32 key bytes from
     * it, which gives a 256-bit AES key.
     */
    public void set_key(String passphrase) {
        byte[] key             = new byte[32];
        byte[] passphrase_array = new byte[64];

        edge900_rand r = new edge900_rand();

        for (int i = 0; i < passphrase_array.length; i++) {
            passphrase_array[i] = 0;
        }

        try {
            byte[] passphrase_bytes = passphrase.getBytes("UTF-8");
            System.arraycopy(passphrase_bytes, 0, passphrase_array, 0, Math.min(passphrase_bytes.length, passphrase_array.length));
        } catch (UnsupportedEncodingException e) {
        }

        r.set_seed(estCRC.crc32_range(0, passphrase_array, passphrase_array.length));

        for (int i = 0; i < key.length; i++) {
            key[i] = (byte)((r.rand() * 255) & 0xFF);
        }

        cipher_encrypt = new BufferedBlockCipher(new AESEngine());
        cipher_encrypt.init(true, new KeyParameter(key));

        cipher_decrypt = new BufferedBlockCipher(new AESEngine());
        cipher_decrypt.init(false, new KeyParameter(key));
    }

    /**
     * BufferedBlockCipher only writes whole 16-byte blocks and keeps any remainder for the next
     * call. The return value is the number of bytes written to output, which can be fewer than
     * inputLen. Returns 0 if the cipher reports an error.
     */
    public int encrypt(byte[] output, int outputOffset, byte[] input, int inputOffset, int inputLen) {
        int ret = 0;

        try {
            ret = cipher_encrypt.processBytes(input, inputOffset, inputLen, output, outputOffset);
        } catch (IllegalStateException | DataLengthException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Works like encrypt with the decrypting cipher. Output lags input by any incomplete trailing
     * block, and errors are printed and yield 0.
     */
    public int decrypt(byte[] output, int outputOffset, byte[] input, int inputOffset, int inputLen) {
        int ret = 0;

        try {
            ret = cipher_decrypt.processBytes(input, inputOffset, inputLen,  output, outputOffset);
        } catch (IllegalStateException | DataLengthException e) {
            e.printStackTrace();
        }

        return ret;
    }
}
