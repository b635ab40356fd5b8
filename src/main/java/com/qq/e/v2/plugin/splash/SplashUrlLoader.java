/*
 * Runnable that loads the given splash HTML into the presenter's web view.
 */
package com.qq.e.v2.plugin.splash;

final class SplashUrlLoader implements Runnable
{

    SplashUrlLoader(SplashAdPresenter splashAdPresenter, String html)
    {
        presenter = splashAdPresenter;
        this.html = html;
    }

    public final void run()
    {
        try
        {
            // Errors are swallowed silently; the presenter's load timeout then ends the attempt,
            // since state is still Loading.
            presenter.webView.loadContent(html);
        }
        catch(Throwable throwable) { } 
    }

    private SplashAdPresenter presenter;
    private String html;
}
