// Plain page for the app's Cordova plugins: each button calls one plugin action through cordova.exec
// and the answer (or error) is shown in #answer. The hash (#/mainList?page=0, #/lrConfirmIng) names
// the view the app opened.
(function () {
    function show(text) {
        document.getElementById('answer').textContent = text;
    }

    function showRoute() {
        document.getElementById('route').textContent = location.hash ? location.hash.substring(1) : '/';
    }

    function argsOf(button) {
        var template = button.getAttribute('data-args');
        if (!template) {
            return [];
        }
        var value = document.getElementById('arg').value;
        return JSON.parse(template.split('$arg').join(value.replace(/\\/g, '\\\\').replace(/"/g, '\\"')));
    }

    function call(service, action, args) {
        show(service + '.' + action + ' ...');
        cordova.exec(function (answer) {
            show(service + '.' + action + ' => ' + (typeof answer === 'string' ? answer : JSON.stringify(answer)));
        }, function (error) {
            show(service + '.' + action + ' error: ' + (typeof error === 'string' ? error : JSON.stringify(error)));
        }, service, action, args);
    }

    window.callPlugin = call;
    showRoute();
    window.addEventListener('hashchange', showRoute);

    document.addEventListener('deviceready', function () {
        document.getElementById('status').textContent = 'Cordova ' + cordova.version + ' 已就绪';
        var buttons = document.querySelectorAll('button[data-action]');
        for (var i = 0; i < buttons.length; i++) {
            buttons[i].addEventListener('click', function () {
                call(this.getAttribute('data-service'), this.getAttribute('data-action'), argsOf(this));
            });
        }
    }, false);
})();
