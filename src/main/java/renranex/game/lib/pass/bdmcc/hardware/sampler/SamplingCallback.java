package renranex.game.lib.pass.bdmcc.hardware.sampler;

/**
 * Receives sampler output, either as sensor values or raw bytes.
 */
public interface SamplingCallback {
    /** Called with sensor sample values. */
    void onSensorSamplerData(int samplerType, int sampleStep, float... values);
    /** Called with raw sampler data. */
    void onSamplerData(int samplerType, int sampleStep, byte[] data);
}
