// chart.js loaded as a page loads it, on a fake echarts that records what the chart is given.
const test = require('node:test');
const assert = require('node:assert');
const fs = require('node:fs');
const vm = require('node:vm');

const script = fs.readFileSync(__dirname + '/../../main/assets/chart.js', 'utf8');

function page(bridgeName) {
    const calls = [];
    const chart = {
        on(event, handler) { this.click = handler; },
        setOption(option) { this.option = option; },
        getDataURL(opts) { return 'data:image/' + opts.type + ';base64,iVBORw0KGgo='; }
    };
    const window = {
        addEventListener() {},
        [bridgeName]: {
            getDataURL: (url) => calls.push(['getDataURL', url]),
            clicked: (...args) => calls.push(['clicked', ...args])
        }
    };
    const context = vm.createContext({
        window, document: {getElementById: (id) => id},
        echarts: {init: (dom, theme) => Object.assign(chart, {dom, theme})}
    });
    vm.runInContext(script + "\nstartChart('dark');", context);
    return {chart, calls, run: (code) => vm.runInContext(code, context)};
}

test('bar draws a series a legend on the labels, with the settings the page client assigned', () => {
    const p = page('ECHARTS');
    p.run('yAxisMin=dataMin; showValue=false; animation=true;');
    p.run('bar(\'Sales\',["2025","2026"],["Q1","Q2"],[[5,20],[10,8]]);');
    const o = p.chart.option;
    assert.deepEqual([p.chart.dom, p.chart.theme, o.title.text], ['main', 'dark', 'Sales']);
    assert.deepEqual(o.xAxis.data, ['Q1', 'Q2']);
    assert.deepEqual(o.yAxis.min, 'dataMin');
    assert.deepEqual(o.series.map((s) => [s.type, s.name, s.data, s.label.show]),
        [['bar', '2025', [5, 20], false], ['bar', '2026', [10, 8], false]]);
    assert.strictEqual(o.animation, true);
    p.run('yAxisMin=3; bar(\'\',["a"],["x"],[[1]]);');
    assert.strictEqual(p.chart.option.yAxis.min, 3);
});

test('line is smooth as asked and keeps the defaults', () => {
    const p = page('ECHARTS');
    p.run('line(\'T\',["a"],["x","y"],[[1,2]],true);');
    const s = p.chart.option.series[0];
    assert.deepEqual([s.type, s.smooth, s.data, s.label.show], ['line', true, [1, 2], true]);
    assert.deepEqual([p.chart.option.yAxis.min, p.chart.option.animation], [null, false]);
});

test('pie is solid with one radius and a ring with two', () => {
    const p = page('ECHARTS');
    p.run('pie(\'P\',["60%"],[{"value":484,"name":"A"},{"value":300,"name":"B"}]);');
    assert.strictEqual(p.chart.option.series[0].radius, '60%');
    assert.deepEqual(p.chart.option.series[0].data[1], {value: 300, name: 'B'});
    assert.deepEqual(p.chart.option.legend.data, ['A', 'B']);
    p.run('pie(\'P\',["33%","60%"],[{"value":1,"name":"A"}]);');
    assert.deepEqual(p.chart.option.series[0].radius, ['33%', '60%']);
});

test('gauge shows the value between its angles and bounds', () => {
    const p = page('ECHARTS');
    p.run('gauge(225,-45,0,100,42.5);');
    const s = p.chart.option.series[0];
    assert.deepEqual([s.type, s.startAngle, s.endAngle, s.min, s.max, s.data[0].value],
        ['gauge', 225, -45, 0, 100, 42.5]);
});

test('a surface is drawn from points, or from the equation with z evaluated in x and y', () => {
    const p = page('ECHARTS3D');
    p.run("simple_surface('S',[[0,0,1],[1,0,2]], null);");
    assert.deepEqual(p.chart.option.series[0].data, [[0, 0, 1], [1, 0, 2]]);
    assert.strictEqual(p.chart.option.zAxis3D.type, 'value');
    p.run('simple_surface(\'E\',null,{"x":{"min":-3,"max":3,"step":0.5},"y":{"min":-1,"max":1,"step":0.5},"z":"x * y + Math.abs(x)"});');
    const equation = p.chart.option.series[0].equation;
    assert.deepEqual(equation.x, {min: -3, max: 3, step: 0.5});
    assert.strictEqual(equation.z(-2, 3), -4);
});

test('getDataURL hands the bridge a PNG data URL, a click the item as strings', () => {
    const p = page('ECHARTS3D');
    p.run('getDataURL();');
    p.chart.click({seriesName: 'S', name: 'Q1', value: 5});
    assert.deepStrictEqual(p.calls, [['getDataURL', 'data:image/png;base64,iVBORw0KGgo='],
        ['clicked', 'S', 'Q1', '5']]);
});
