package mc.sparktime.client;

/**
 * Повторная попытка установки через SparkNative.retryInstall с номером попытки.
 */
final class SparkInstallTask implements Runnable
{
    private final int attempt;

    SparkInstallTask(int attempt)
    {
        this.attempt = attempt;
    }

    @Override
    public void run()
    {
        // The attempt number is passed through as given; this task neither counts nor limits
        // retries.
        SparkNative.retryInstall(attempt);
    }
}
