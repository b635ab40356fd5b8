package com.qq.e.v2.plugin.splash;

final class SplashUrlLoader implements Runnable
{

    SplashUrlLoader(SplashAdPresenter splashAdPresenter, String url)
    {
        presenter = splashAdPresenter;
        this.url = url;
    }

    public final void run()
    {
        try
        {
            presenter.webView.loadContent(url);
        }
        catch(Throwable throwable) { } 
    }

    private SplashAdPresenter presenter;
    private String url;
}
