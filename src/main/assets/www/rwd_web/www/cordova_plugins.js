cordova.define('cordova/plugin_list', function(require, exports, module) {
    // The pages call the app's plugins straight through cordova.exec; no JS modules to load.
    module.exports = [];
    module.exports.metadata = {};
});
