/*
 * Mutable request holder with the same nine string properties as the BindDeviceBean in the parent
 * bean package, each with a getter and setter that store and return the reference unchanged.
 */
package com.melrirex.superihoco.wifinet.bean.request;

/**
 * The two classes share a simple name but are distinct types, so converting between them means
 * copying each field by hand.
 */
public class BindDeviceBean {

        /**
         * All fields begin as null, and setters accept null, so a request can be built with any
         * field unset.
         */
        private String sn;
        private String name;
        private String readUuid;
        private String writerUuid;
        private String peripheralUuid;
        private String iosUuid;
        private String androidUuid;
        private String bluetoothName;
        private String label;
        public String getSn() {
                return sn;
        }

        public void setSn(String sn) {
                this.sn = sn;
        }

        public String getName() {
                return name;
        }

        public void setName(String name) {
                this.name = name;
        }

        public String getReadUuid() {
                return readUuid;
        }

        public void setReadUuid(String readUuid) {
                this.readUuid = readUuid;
        }

        public String getWriterUuid() {
                return writerUuid;
        }

        public void setWriterUuid(String writerUuid) {
                this.writerUuid = writerUuid;
        }

        public String getPeripheralUuid() {
                return peripheralUuid;
        }

        public void setPeripheralUuid(String peripheralUuid) {
                this.peripheralUuid = peripheralUuid;
        }

        public String getIosUuid() {
                return iosUuid;
        }

        public void setIosUuid(String iosUuid) {
                this.iosUuid = iosUuid;
        }

        public String getAndroidUuid() {
                return androidUuid;
        }

        public void setAndroidUuid(String androidUuid) {
                this.androidUuid = androidUuid;
        }

        public String getBluetoothName() {
                return bluetoothName;
        }

        public void setBluetoothName(String bluetoothName) {
                this.bluetoothName = bluetoothName;
        }

        public String getLabel() {
                return label;
        }

        /**
         * No validation happens here: label, like every other field, is stored exactly as passed.
         */
        public void setLabel(String label) {
                this.label = label;
        }
}
