package com.zalrevio.plugin.msaasupdate;

/**
 * checkAppUpgrade's argument: the version request, the meta request and whether a web package
 * goes live at once.
 */
public class UpdateConfig {
    public MetaConfig version;
    public MetaConfig meta;
    public boolean forceUpdate;
}
