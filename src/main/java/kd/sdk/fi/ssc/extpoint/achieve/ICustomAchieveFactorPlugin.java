package kd.sdk.fi.ssc.extpoint.achieve;

/**
 * The extension point that a calculation factor's Java plug-in implements.
 */
public interface ICustomAchieveFactorPlugin {
}
