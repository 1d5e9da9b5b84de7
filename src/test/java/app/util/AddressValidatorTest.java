/*
 * Checks AddressValidator.isValidAddress on fixed inputs: a mixed-case hex address passes only
 * when its letter cases match its checksum, a single-case one passes on length and hex digits
 * alone, and the 0x prefix may be lower case, upper case or absent.
 */
package app.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The withdraw address check (J50): EIP-55 mixed-case checksums, plain one-case addresses, wrong lengths. */
public class AddressValidatorTest {

    private final AddressValidator validator = AddressValidator.INSTANCE;

    @Test
    public void mixedCaseAddressMustCarryItsChecksum() {
        assertTrue(validator.isValidAddress("0x5aAeb6053F3E94C9b9A09f33669435E7Ef1BeAed"));
        assertTrue(validator.isValidAddress("0xfB6916095ca1df60bB79Ce92cE3Ea74c37c5d359"));
        // the prefix in either case
        assertTrue(validator.isValidAddress("0X5aAeb6053F3E94C9b9A09f33669435E7Ef1BeAed"));
        // one letter's case flipped breaks the checksum
        assertFalse(validator.isValidAddress("0x5aAeb6053F3E94C9b9A09f33669435E7Ef1BeAeD"));
    }

    @Test
    public void oneCaseAddressesNeedNoChecksumButTheRightLength() {
        assertTrue(validator.isValidAddress("0x5aaeb6053f3e94c9b9a09f33669435e7ef1beaed"));
        // Upper case with no prefix at all still passes.
        assertTrue(validator.isValidAddress("5AAEB6053F3E94C9B9A09F33669435E7EF1BEAED"));
        // Two hex digits short of the 40 that the passing addresses carry.
        assertFalse(validator.isValidAddress("0x5aaeb6053f3e94c9b9a09f33669435e7ef1bea"));
        // Forty hex digits plus a trailing non-hex letter, one character too many.
        assertFalse(validator.isValidAddress("0x5aaeb6053f3e94c9b9a09f33669435e7ef1beaedz"));
        assertFalse(validator.isValidAddress(""));
    }
}
