/*
 * Reports FIPS mode by delegating to Tink's internal FIPS utility.
 */
package crypto;

import com.google.crypto.tink.config.internal.TinkFipsUtil;

public abstract class FipsSupport {

  public static boolean isFipsEnabled() {
    return TinkFipsUtil.c();
  }
}
