package app.config;

import java.util.Locale;

/** A price the app store gave for a product: amount and currency sign. */
public final class PriceInfo {
    private final double price;
    private final String currency;

    public PriceInfo(double price, String currency) {
        this.price = price;
        this.currency = currency;
    }

    public Double getPrice() {
        return price;
    }

    /** The currency sign, e.g. "€". */
    public String getCurrency() {
        return currency;
    }

    @Override
    public String toString() {
        return String.format(Locale.getDefault(), "%.2f %s", price, currency);
    }
}
