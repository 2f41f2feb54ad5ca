// Stand-in for Luban (top.zibin:Luban 1.1.x): which paths to compress at all.
package top.zibin.luban;

public interface CompressionPredicate {
    boolean apply(String path);
}
