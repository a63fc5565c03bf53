/*
 * Turkish startup-failure texts: message picks a low-storage text that shows free space in tenths
 * of a GiB when free space is under 2 GiB, and otherwise a generic write-failure text.
 */
package org.zenvilin.nativeprobe;

final class StartupStorage {
    // 2 GiB of free space.
    static final long LOW_FREE_BYTES = 2L * 1024 * 1024 * 1024;
    static final String TITLE = "Demo Game başlatılamadı";
    static final String BUTTON = "Kapat";

    private StartupStorage() {}

    public static boolean lowStorage(long freeBytes) {
        // A negative value is never treated as low, so message then falls back to the generic
        // text.
        return freeBytes >= 0 && freeBytes < LOW_FREE_BYTES;
    }

    public static String gigabytes(long bytes) {
        // Truncates rather than rounds: 1,610,612,736 bytes gives 15 tenths, shown as "1,5";
        // negative input counts as 0 and gives "0,0".
        long tenths = Math.max(0, bytes) * 10L / 1_073_741_824L;
        return (tenths / 10) + "," + (tenths % 10);
    }

    public static String message(long freeBytes) {
        if (lowStorage(freeBytes)) {
            return "Cihazda yeterli boş alan yok (" + gigabytes(freeBytes)
                    + " GB boş). En az 2 GB boş alan aç ve oyunu yeniden başlat.";
        }
        return "Oyun dosyaları cihaza yazılamadı. Cihazı yeniden başlat; sorun sürerse Ayarlar > Uygulamalar > Demo Game > Depolama > Verileri temizle yap ve tekrar dene.";
    }
}
