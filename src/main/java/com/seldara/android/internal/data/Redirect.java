package com.seldara.android.internal.data;

/**
 * Where an offer wall link leads, parsed by OfferWall's JSON adapter from its "action".
 */
public abstract class Redirect {

  /** "reward": pays the amount. */
  public static final class Reward extends Redirect {
    public int amount;
  }

  /** "browser": opens the url. */
  public static final class Browser extends Redirect {
    public String url;
  }

  /** "appstore": opens the url and reports the event. */
  public static final class AppStore extends Redirect {
    public String url;
    public String event;
  }
}
