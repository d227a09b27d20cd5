/*
 * Mutable holder of nine string properties for a device binding, each with a getter and setter
 * that store and return the reference unchanged.
 */
package com.melrirex.superihoco.wifinet.bean;

public class BindDeviceBean {

        /**
         * Every field starts as null and stays null until its setter runs, so readers must handle
         * null for any value not yet set.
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
        /**
         * Getters do no validation or copying beyond returning the stored String, and setters
         * accept null.
         */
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
         * No equals, hashCode or toString is declared, so two beans holding the same values are
         * still unequal under equals.
         */
        public void setLabel(String label) {
                this.label = label;
        }
}
