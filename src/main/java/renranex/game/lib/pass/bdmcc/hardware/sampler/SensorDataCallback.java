/*
 * Callback that receives one sampling result of type T, tagged with a process type.
 */
package renranex.game.lib.pass.bdmcc.hardware.sampler;

public interface SensorDataCallback<T> {
    void sampling(int processType, T result);
}
