/*
 * Holds a pad code together with the device brand and model; the constructor sets all three at
 * once, there is no no-argument constructor, and setters can change each field afterwards.
 */
package com.vellara.ysj.http.model;

public class PadModel {

    private String padCode;
    private String brand;// 品牌
    private String model;// 型号

    public PadModel(String padCode,String brand,String model){
        this.padCode=padCode;
        this.brand=brand;
        this.model=model;
    }

    public String getBrand() {
        return brand;
    }

    public String getModel() {
        return model;
    }

    public String getPadCode() {
        return padCode;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setPadCode(String padCode) {
        this.padCode = padCode;
    }
}
