/*
 * Carries a weather forecast as an update timestamp plus two lists. HourWeather entries each hold
 * a timestamp, a phenomenon code and a temperature. DayWeather entries hold highest and lowest
 * temperatures, sun and moon rise and set times, moon phase, hum and uv values. All values are
 * ints stored as given, the lists are kept by reference and start null, and nothing orders entries
 * by timestamp.
 */
package com.yc.nadalsdk.bean;

import java.util.List;

public class FutureWeatherConfig {
    /**
     * Held as an int, like every timestamp in this file, so a millisecond value from
     * System.currentTimeMillis would overflow it; the unit is fixed by whoever fills it.
     */
    private int weatherUpdateTimeStamp;
    private List<FutureWeatherConfig.HourWeather> hourWeatherList;
    private List<FutureWeatherConfig.DayWeather> dayWeatherList;

    public int getWeatherUpdateTimeStamp() {
        return weatherUpdateTimeStamp;
    }

    public void setWeatherUpdateTimeStamp(int weatherUpdateTimeStamp) {
        this.weatherUpdateTimeStamp = weatherUpdateTimeStamp;
    }

    public List<FutureWeatherConfig.HourWeather> getHourWeatherList() {
        return hourWeatherList;
    }

    public void setHourWeatherList(List<FutureWeatherConfig.HourWeather> hourWeatherList) {
        this.hourWeatherList = hourWeatherList;
    }

    public List<FutureWeatherConfig.DayWeather> getDayWeatherList() {
        return dayWeatherList;
    }

    public void setDayWeatherList(List<FutureWeatherConfig.DayWeather> dayWeatherList) {
        this.dayWeatherList = dayWeatherList;
    }

    /**
     * A static nested class, so entries are created without an enclosing FutureWeatherConfig;
     * phenomenon is an int code whose values are not defined here.
     */
    public static class HourWeather {
        private int timestamp;
        private int phenomenon;
        /**
         * A signed int, so below-zero readings fit; its unit is not fixed here.
         */
        private int temperature;

        public int getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(int timestamp) {
            this.timestamp = timestamp;
        }

        public int getPhenomenon() {
            return phenomenon;
        }

        public void setPhenomenon(int phenomenon) {
            this.phenomenon = phenomenon;
        }

        public int getTemperature() {
            return temperature;
        }

        public void setTemperature(int temperature) {
            this.temperature = temperature;
        }
    }

    /**
     * One day's entry; sunrise, sunset, moonrise and moonset are ints with no format fixed here,
     * so the code that fills them and the code that reads them must agree on it.
     */
    public static class DayWeather {
        private int timestamp;
        private int phenomenon;
        /**
         * Highest and lowest are separate fields with no check linking them, so an entry whose
         * lowest is above its highest is accepted.
         */
        private int highestTemperature;
        private int lowestTemperature;
        private int sunriseTime;
        private int sunsetTime;
        private int moonRiseTime;
        private int moonSetTime;
        private int moonPhase;
        private int hum;
        private int uv;

        public int getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(int timestamp) {
            this.timestamp = timestamp;
        }

        public int getPhenomenon() {
            return phenomenon;
        }

        public void setPhenomenon(int phenomenon) {
            this.phenomenon = phenomenon;
        }

        public int getHighestTemperature() {
            return highestTemperature;
        }

        public void setHighestTemperature(int highestTemperature) {
            this.highestTemperature = highestTemperature;
        }

        public int getLowestTemperature() {
            return lowestTemperature;
        }

        public void setLowestTemperature(int lowestTemperature) {
            this.lowestTemperature = lowestTemperature;
        }

        public int getSunriseTime() {
            return sunriseTime;
        }

        public void setSunriseTime(int sunriseTime) {
            this.sunriseTime = sunriseTime;
        }

        public int getSunsetTime() {
            return sunsetTime;
        }

        public void setSunsetTime(int sunsetTime) {
            this.sunsetTime = sunsetTime;
        }

        public int getMoonRiseTime() {
            return moonRiseTime;
        }

        public void setMoonRiseTime(int moonRiseTime) {
            this.moonRiseTime = moonRiseTime;
        }

        public int getMoonSetTime() {
            return moonSetTime;
        }

        public void setMoonSetTime(int moonSetTime) {
            this.moonSetTime = moonSetTime;
        }

        public int getMoonPhase() {
            return moonPhase;
        }

        public void setMoonPhase(int moonPhase) {
            this.moonPhase = moonPhase;
        }

        public int getHum() {
            return hum;
        }

        public void setHum(int hum) {
            this.hum = hum;
        }

        public int getUv() {
            return uv;
        }

        public void setUv(int uv) {
            this.uv = uv;
        }
    }
}
