package fennofen.com.TeaM.Avatar;

public final class R {
}
