/*
 * Formats the time between two dates as days, hours, minutes and seconds, leaving out parts that
 * are zero.
 */
package ralvorio.com.tdrver.Utils;

import java.util.Date;

public class Funtions {

    /**
     * Builds a short text such as "1d 2h 3m 4s" with the time between two dates.
     */
    private String calcDiffTime(Date FechaInicial, Date FechaFinal) {

        // If the end is before the start, every part is negative, nothing is appended and the
        // result is empty, as it is for equal dates.
        long diff = FechaFinal.getTime() - FechaInicial.getTime();

        // Each part is the remainder within the next larger unit: 90,061,000 ms gives "1d 1h 1m
        // 1s".
        long Segundos = (diff / 1000) % 60;
        long Minutos = (diff / (60 * 1000)) % 60;
        long Horas = (diff / (60 * 60 * 1000)) % 24;
        long Dias = diff / (24 * 60 * 60 * 1000);

        StringBuffer StrTiempo = new StringBuffer();
        if (Dias > 0) StrTiempo.append(Dias + "d");

        if (Horas > 0) {
            if (StrTiempo.length() > 0) StrTiempo.append(" ");
            StrTiempo.append(Horas + "h");
        }

        if (Minutos > 0) {
            if (StrTiempo.length() > 0) StrTiempo.append(" ");
            StrTiempo.append(Minutos + "m");
        }

        if (Segundos > 0) {
            if (StrTiempo.length() > 0) StrTiempo.append(" ");
            StrTiempo.append(Segundos + "s");
        }

        return StrTiempo.toString();

    }

}
