/*
 * Maps a package name to one of three shared reporter instances created when the class loads;
 * unknown names get the no-op reporter.
 */
package com.vivo.hybrid.main.report2;

public class DownloadReporterFactory {
    private static EmptyDownloadReporter emptyReporter = new EmptyDownloadReporter();
    private static CardDownloadReporter cardReporter = new CardDownloadReporter();
    private static SingularityDownloadReporter singularityReporter = new SingularityDownloadReporter();

    public static DownloadReporter forPackage(String packageName) {
        // A switch on a String throws NullPointerException for null, so packageName must be
        // non-null.
        switch (packageName) {
            case "com.vivo.card.hybrid":
                return cardReporter;
            case "com.vivo.singularity":
                return singularityReporter;
            default:
                return emptyReporter;
        }
    }
}
