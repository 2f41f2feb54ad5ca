// Stand-in for the support library's Fragment: arouter-compiler looks this type up by name; the app uses AndroidX.
package android.support.v4.app;

public class Fragment {
}
