package fennofen.com.TeaM.Avatar;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
