package renranex.mini.ui;

public final class R {
    private  R(){}
}
