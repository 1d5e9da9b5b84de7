// Stand-in wallet server's address formats: Bitcoin Base58Check/bech32 and Ethereum EIP-55 (bitcoinj, BouncyCastle).
package com.jalberio.stub.wallet;

import org.bitcoinj.core.Base58;
import org.bitcoinj.core.Bech32;
import org.bouncycastle.crypto.digests.KeccakDigest;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

/** Address checks and the deposit addresses the stand-in wallet server hands out. */
final class Addresses {
    private Addresses() {
    }

    static boolean isValid(String chain, String address) {
        return "btc".equals(chain) ? isBtc(address) : "eth".equals(chain) && isEth(address);
    }

    /** Mainnet P2PKH/P2SH with a good Base58Check checksum, or a bc1 segwit address. */
    static boolean isBtc(String address) {
        try {
            if (address.toLowerCase(Locale.ROOT).startsWith("bc1")) {
                Bech32.Bech32Data d = Bech32.decode(address);
                return "bc".equals(d.hrp) && d.data.length > 1;
            }
            byte[] b = Base58.decodeChecked(address);
            return b.length == 21 && (b[0] == 0x00 || b[0] == 0x05);
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** 0x and 40 hex digits; a mixed-case address must carry the EIP-55 checksum. */
    static boolean isEth(String address) {
        if (!address.matches("0x[0-9a-fA-F]{40}")) return false;
        String hex = address.substring(2);
        if (hex.equals(hex.toLowerCase(Locale.ROOT)) || hex.equals(hex.toUpperCase(Locale.ROOT))) return true;
        return address.equals(ethChecksum(hex.toLowerCase(Locale.ROOT)));
    }

    static String btcP2pkh(byte[] hash160) {
        byte[] payload = new byte[21];
        System.arraycopy(hash160, 0, payload, 1, 20);
        byte[] check = org.bitcoinj.core.Sha256Hash.hashTwice(payload);
        byte[] full = new byte[25];
        System.arraycopy(payload, 0, full, 0, 21);
        System.arraycopy(check, 0, full, 21, 4);
        return Base58.encode(full);
    }

    static String ethChecksum(String lowerHex) {
        KeccakDigest k = new KeccakDigest(256);
        byte[] in = lowerHex.getBytes(StandardCharsets.US_ASCII);
        k.update(in, 0, in.length);
        byte[] h = new byte[32];
        k.doFinal(h, 0);
        StringBuilder sb = new StringBuilder("0x");
        for (int i = 0; i < 40; i++) {
            char c = lowerHex.charAt(i);
            int nibble = (h[i / 2] >> (i % 2 == 0 ? 4 : 0)) & 0xf;
            sb.append(nibble >= 8 ? Character.toUpperCase(c) : c);
        }
        return sb.toString();
    }
}
