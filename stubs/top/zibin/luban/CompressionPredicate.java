// Stand-in for Luban's CompressionPredicate (Luban is not served by Maven Central).
package top.zibin.luban;

/** Returns false for a path that is to be handed back as it is. */
public interface CompressionPredicate {
    boolean apply(String path);
}
